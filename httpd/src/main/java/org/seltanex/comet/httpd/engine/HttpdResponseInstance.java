/*
 * Builds a response preset with the headers each reply here carries: server name, current date, a
 * Content-Type chosen from the path's extension, and the keep-alive limits.
 */
package org.seltanex.comet.httpd.engine;

import org.seltanex.comet.httpd.HttpdRequest;
import org.seltanex.comet.httpd.HttpdResponse;
import org.seltanex.comet.httpd.HttpdVersionDef;

/**
 * HTTPレスポンスの生成.
 */
public class HttpdResponseInstance {
	/** 拡張子とContent-Type. **/
	private static final String[][] MIME = {
		{ "html", "text/html" }, { "htm", "text/html" },
		// サーバサイドのjsは実行結果(HTML)を応答.
		{ "js", "text/html; charset=UTF-8" },
		{ "css", "text/css" }, { "txt", "text/plain" }, { "png", "image/png" }, { "gif", "image/gif" },
		{ "jpg", "image/jpeg" }, { "jpeg", "image/jpeg" }, { "ico", "image/x-icon" } };

	/**
	 * コンストラクタ.
	 */
	private HttpdResponseInstance() {
	}

	/**
	 * レスポンスを生成.
	 * 
	 * @param request リクエストを設定します.
	 * @param urlPath URLパスを設定します.
	 * @param keepAliveTimeout キープアライブのタイムアウト(秒)を設定します.
	 * @param keepAliveCount この接続で残っているリクエスト数を設定します.
	 * @return HttpdResponse レスポンスが返されます.
	 */
	public static final HttpdResponse createResponse(HttpdRequest request, String urlPath,
		int keepAliveTimeout, int keepAliveCount) {
		HttpdResponse ret = new HttpdResponse();
		ret.getHeader().setHeader("Server", HttpdVersionDef.getServerName());
		ret.getHeader().setHeader("Date", HttpdTimestamp.getTimestamp(System.currentTimeMillis()));
		ret.getHeader().setHeader("Content-Type", getContentType(urlPath));
		// For example, timeout 5 and count 3 give "timeout=5, max=3"; the request argument is not
		// read here.
		ret.getHeader().setHeader("Keep-Alive", "timeout=" + keepAliveTimeout + ", max=" + keepAliveCount);
		return ret;
	}

	// 拡張子からContent-Typeを取得.
	private static final String getContentType(String urlPath) {
		// The last dot in the whole path is used. So "/img/Logo.PNG" gives "png" and image/png,
		// while "/v1.0/data" gives "0/data", which matches no entry.
		int p = urlPath.lastIndexOf(".");
		if (p != -1) {
			String ext = urlPath.substring(p + 1).toLowerCase();
			for (int i = 0; i < MIME.length; i++) {
				if (MIME[i][0].equals(ext)) {
					return MIME[i][1];
				}
			}
		}
		// Reached for a path with no dot or with an unlisted extension.
		return "application/octet-stream";
	}
}
