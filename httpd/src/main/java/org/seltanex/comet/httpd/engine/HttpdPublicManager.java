/*
 * Serves static files for GET requests from the public folder under a given current directory, and
 * answers existence, readability and timestamp queries on the same files. Each entry point first
 * maps the URL path to a file path with getUsePath. It then rejects that path with isPublicPath
 * unless its canonical form lies inside the public folder. get also rewrites the request's URL
 * path through pushUrl before building the response, then streams the file body, running .js files
 * through EvalJavascript first. A response that fails while being built is cancelled before the
 * error is rethrown.
 */
package org.seltanex.comet.httpd.engine;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import org.seltanex.comet.httpd.HttpdExecutionManager;
import org.seltanex.comet.httpd.HttpdRequest;
import org.seltanex.comet.httpd.HttpdResponse;
import org.seltanex.comet.httpd.HttpdStateException;
import org.seltanex.comet.httpd.engine.script.ScriptDef;
import org.seltanex.util.FileUtil;
import org.seltanex.util.StringUtil;

/**
 * public領域に対する制御.
 *
 */
class HttpdPublicManager implements HttpdExecutionManager {
	// faviconのURLパス.
	private static final String FAVICON = "/favicon.ico";

	// public領域パス.
	private String publicDirectory = null;

	/**
	 * このクラスのインスタンス生成は禁止.
	 */
	private HttpdPublicManager() {
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param currentDirectory
	 * @throws Exception
	 */
	public HttpdPublicManager(String currentDirectory) throws Exception {
		// publicDirectory ends in public/, which getUsePath relies on when it appends relative
		// paths and index file names.
		this.publicDirectory = ScriptDef.trimCurrentDirectory(currentDirectory) + "public/";
	}

	/**
	 * リソース解放.
	 */
	@Override
	protected void finalize() throws Exception {
		publicDirectory = null;
	}

	/**
	 * HTTP GETリクエストの実行.
	 * 
	 * @param request
	 * @return HttpdResponse
	 * @throws Exception
	 */
	@Override
	public HttpdResponse get(HttpdRequest request) throws Exception {
		if (request == null) {
			throw new HttpdStateException(400, "リクエストが不正です");
		}
		HttpdResponse ret = null;
		try {
			// 正しいURLパスを算出.
			String path = getUsePath(request.getUrlPath());
			// Paths that resolve outside the public folder, for example through ../ segments, get
			// a 403 before the file itself is checked.
			if (isPublicPath(path) == false) {
				throw new HttpdStateException(403, "指定パス[" + request.getUrlPath() + "]は読み込み権限がありません");
			}
			// Must run before createResponse, which reads request.getUrlPath() and so receives the
			// path relative to the public folder, including any index file that getUsePath chose.
			pushUrl(request, path);
			// ファイルの状態をチェック.
			if (FileUtil.isFileExists(path) == true) {
				// 読み込み権限がない場合
				// forbidden(アクセス禁止)で応答.
				if (FileUtil.isRead(path) == false) {
					throw new HttpdStateException(403, "指定パス[" + path + "]は読み込み権限がありません");
				}
				// ファイルが実際に読み込み可能な場合.
				// レスポンス定義.
				ret = HttpdResponseInstance.createResponse(request, request.getUrlPath(),
						request.getKeepAliveTimeout(), request.getKeepAliveCount());
				ret.setCookieSession(request);
				// Last-Modifiedを文字列用にフォーマット変更して追加.
				ret.getHeader().setHeader("Last-Modified", HttpdTimestamp.getTimestamp(FileUtil.getLastTime(path)));
				// Content-Legthを応答.
				ret.getHeader().setHeader("Content-Length", String.valueOf(FileUtil.getLength(path)));
				// キープアライブ経由なので、httpcloseを解除.
				ret.setHttpClose(false);
				// 拡張子が.jsの場合は評価分を動作させる.
				if (path.endsWith(".js") == true) {
					// The whole script is read as UTF-8 text so EvalJavascript can rewrite it for
					// this request; the length sent is that of the re-encoded bytes.
					String js = FileUtil.getFileByString(path, "UTF8");
					js = EvalJavascript.convert(request, js);
					byte bin[];
					OutputStream out = null;
					try {
						// HTML出力.
						bin = js.getBytes("UTF8");
						js = null;
						// Content-Lengthを応答.
						ret.getHeader().setHeader("Content-Length", String.valueOf(bin.length));
						// レスポンスデータを設定.
						out = ret.getOutput();
						out.write(bin);
						js = null;
						out.flush();
						out.close();
						out = null;
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (Exception e) {
							}
						}
					}
				} else {
					// ファイルデータをＨＴＭＬに設定.
					BufferedInputStream bi = null;
					OutputStream out = null;
					try {
						bi = new BufferedInputStream(new FileInputStream(path));
						out = ret.getOutput();
						byte bin[] = new byte[1024];
						int len;
						// Copies in 1 KB chunks until read returns -1; a zero-length read is
						// retried instead of ending the copy.
						for (;;) {
							len = bi.read(bin);
							if (len <= 0) {
								if (len <= -1) {
									break;
								}
								continue;
							}
							out.write(bin, 0, len);
						}
						out.flush();
						out.close();
						out = null;
						bi.close();
						bi = null;
					} finally {
						if (bi != null) {
							try {
								bi.close();
							} catch (Exception e) {
							}
						}
						if (out != null) {
							try {
								out.close();
							} catch (Exception e) {
							}
						}
					}
				}
			}
			return ret;
		} catch (Exception e) {
			if (ret != null) {
				ret.cancel();
			}
			throw e;
		} catch (Error e) {
			if (ret != null) {
				ret.cancel();
			}
			throw e;
		}
	}

	/**
	 * パスの最終更新日を取得.
	 * 
	 * @param path
	 * @return long
	 */
	@Override
	public long getFileTime(String path) {
		// 正しいURLパスを算出.
		path = getUsePath(path);
		if (isPublicPath(path) == false) {
			// -1 covers a path outside the public folder, a missing file and an unreadable one
			// alike.
			return -1L;
		}
		// ファイルの状態をチェック.
		if (FileUtil.isFileExists(path) == true && FileUtil.isRead(path) == true) {
			return FileUtil.getLastTime(path);
		}
		return -1L;
	}

	/**
	 * パスが存在するかチェック.
	 * 
	 * @param path
	 * @return boolean [true]の場合、パスは存在します.
	 */
	@Override
	public boolean isPath(String path) {
		// 正しいURLパスを算出.
		path = getUsePath(path);
		if (isPublicPath(path) == false) {
			return false;
		}
		// ファイルの状態をチェック.
		if (FileUtil.isFileExists(path) == true) {
			return true;
		}
		return false;
	}

	/**
	 * パスの読み込み権限をチェック.
	 * 
	 * @param path
	 * @return boolean 権限内容.
	 */
	@Override
	public boolean isRead(String path) {
		// 正しいURLパスを算出.
		path = getUsePath(path);
		if (isPublicPath(path) == false) {
			return false;
		}
		// ファイルの状態をチェック.
		if (FileUtil.isFileExists(path) == true) {
			return FileUtil.isRead(path);
		}
		return false;
	}

	/**
	 * 利用可能なパスを取得.
	 * 
	 * @param path
	 * @return
	 */
	private final String getUsePath(String path) {
		// faviconの場合は特別に動作させる.
		if (FAVICON.endsWith(path)) {
			path = publicDirectory + "img/";
			path += FAVICON.substring(1, FAVICON.length());
			if (FileUtil.isFileExists(path) == false) {
				path = publicDirectory + FAVICON.substring(1, FAVICON.length());
			}
		}
		// faviconではなく、通常のアクセスの場合.
		else {
			// 先頭が/の場合は除去する.
			if (path.startsWith("/") == true) {
				path = path.substring(1, path.length());
			}
			// publicフォルダからの相対パスとして把握.
			path = publicDirectory + path;
			// もし指定パスがパスだった場合は、初期ファイルを工程で検索する.
			if (path.endsWith("/") == true) {
				for (int i = 0, len = HttpdDef.INDEX_HTML.length; i < len; i++) {
					String ph = path + HttpdDef.INDEX_HTML[i];
					if (FileUtil.isFileExists(ph) == true) {
						path = ph;
						break;
					}
				}
			}
		}
		return path;
	}

	/**
	 * パスがpublic領域内に存在するかチェック.
	 * 
	 * @param path
	 * @return boolean [true]の場合、public領域内のパスです.
	 */
	private final boolean isPublicPath(String path) {
		try {
			// Canonical paths resolve .. segments and links, so the comparison sees the real
			// location. Appending the separator keeps a sibling such as public2 from passing as
			// inside public. Any failure counts as outside.
			String base = new File(publicDirectory).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * リクエストにURL情報をpush.
	 * 
	 * @param request
	 * @param path
	 */
	private final void pushUrl(HttpdRequest request, String path) throws Exception {
		// Drops a prefix as long as the full path of the public directory and turns backslashes
		// into "/". For example, <full>/public/img/a.png becomes /img/a.png. The leading "/" is
		// added whether or not the cut leaves one.
		String str = FileUtil.getFullPath(publicDirectory);
		path = FileUtil.getFullPath(path);
		path = path.substring(str.length(), path.length());
		path = StringUtil.changeString(path, "\\", "/");
		if (path.startsWith("/") == false) {
			path = "/" + path;
		}
		request.setUrlPath(path);
	}
}
