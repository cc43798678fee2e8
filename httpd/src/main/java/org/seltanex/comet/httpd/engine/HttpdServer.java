/*
 * Runs the HTTP server. main reads conf/comet.ini, sets up the database record factory and shared
 * objects, then accepts connections forever with one thread per socket. Each thread reads a
 * request line and headers, hands them to execution, and writes the reply, keeping the connection
 * for up to the configured number of requests. execution turns failures into an error page via
 * error, so run stops on I/O errors, timeouts, a closing response or end of stream.
 */
package org.seltanex.comet.httpd.engine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

import org.seltanex.comet.conf.IniFile;
import org.seltanex.comet.httpd.HttpdExecutionManager;
import org.seltanex.comet.httpd.HttpdHeader;
import org.seltanex.comet.httpd.HttpdRequest;
import org.seltanex.comet.httpd.HttpdResponse;
import org.seltanex.comet.httpd.HttpdStateException;
import org.seltanex.comet.httpd.HttpdVersionDef;
import org.seltanex.comet.httpd.engine.script.dao.DaoFactory;
import org.seltanex.conf.ConvIniParam;
import org.seltanex.dao.DaoSessionFactory;
import org.seltanex.dao.dbms.RecordFactory;
import org.seltanex.dao.dbms.kind.KindByDerby;
import org.seltanex.dao.dbms.kind.KindByFireBird;
import org.seltanex.dao.dbms.kind.KindByH2;
import org.seltanex.dao.dbms.kind.KindByHSql;
import org.seltanex.dao.dbms.kind.KindByMySql;
import org.seltanex.dao.dbms.kind.KindByPostgre;
import org.seltanex.dao.dbms.kind.SupportKind;
import org.seltanex.manager.GlobalManager;
import org.seltanex.util.StringUtil;

/**
 * HTTPサーバ.
 * <p>
 * カレントディレクトリをホームとして、conf/comet.ini を読み込み、public/ 以下を応答します.
 * </p>
 */
public class HttpdServer implements Runnable {
	/** サポートしているDBMS. **/
	private static final SupportKind[] KINDS = { new KindByH2(), new KindByHSql(), new KindByDerby(),
		new KindByPostgre(), new KindByMySql(), new KindByFireBird() };

	/** 接続ソケット. **/
	private final Socket socket;
	/** public領域に対する制御. **/
	private final HttpdExecutionManager manager;
	/** キープアライブのタイムアウト(秒). **/
	private final int keepAliveTimeout;
	/** 1接続のリクエスト数. **/
	private final int keepAliveCount;

	/**
	 * コンストラクタ.
	 * 
	 * @param socket 接続ソケットを設定します.
	 * @param manager public領域に対する制御を設定します.
	 * @param keepAliveTimeout キープアライブのタイムアウト(秒)を設定します.
	 * @param keepAliveCount 1接続のリクエスト数を設定します.
	 */
	private HttpdServer(Socket socket, HttpdExecutionManager manager, int keepAliveTimeout, int keepAliveCount) {
		this.socket = socket;
		this.manager = manager;
		this.keepAliveTimeout = keepAliveTimeout;
		this.keepAliveCount = keepAliveCount;
	}

	/**
	 * サーバ起動.
	 * 
	 * @param args 未使用.
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// 定義ファイル.
		IniFile conf = new IniFile("conf/comet.ini");
		GlobalManager.getInstance().put("CONFIG_MANAGER", conf);
		System.out.println(HttpdVersionDef.getName() + " " + HttpdVersionDef.getVersion() + " ("
			+ HttpdVersionDef.getDate() + ")");
		System.out.println(HttpdVersionDef.getCopyright());

		// データベース.
		String adapter = conf.get("db", "adapter", 0);
		// The loop does not stop at a match, so the last matching entry wins; with no match, kind
		// stays null and is passed to the factory as is.
		SupportKind kind = null;
		for (int i = 0; i < KINDS.length; i++) {
			if (KINDS[i].getAdapter().equals(adapter)) {
				kind = KINDS[i];
			}
		}
		RecordFactory factory = new RecordFactory();
		factory.create(kind, ConvIniParam.getBoolean(conf.get("db", "debug", 0)), conf.get("db", "driver", 0),
			conf.get("db", "url", 0), conf.get("db", "user", 0), conf.get("db", "passwd", 0),
			ConvIniParam.getInt(conf.get("db", "max", 0)), ConvIniParam.getBoolean(conf.get("db", "autocommit", 0)),
			conf.get("db", "check-sql", 0));
		DaoSessionFactory.getInstance().setRecordFactory(factory);
		GlobalManager.getInstance().put("DAO_FACTORY", new DaoFactory());

		// 待ち受け.
		HttpdPublicManager manager = new HttpdPublicManager(".");
		int timeout = ConvIniParam.getInt(conf.get("httpd", "keep-alive-timeout", 0));
		int count = ConvIniParam.getInt(conf.get("httpd", "keep-alive-count", 0));
		ServerSocket server = new ServerSocket(ConvIniParam.getInt(conf.get("httpd", "port", 0)));
		System.out.println("listen: " + server.getLocalPort());
		for (;;) {
			new Thread(new HttpdServer(server.accept(), manager, timeout, count)).start();
		}
	}

	/**
	 * 1接続の処理.
	 */
	public void run() {
		try {
			// Seconds become milliseconds. Zero or a negative value (getInt gives -1 for an
			// unparsable setting) leaves the socket's default of no read timeout.
			if (keepAliveTimeout > 0) {
				socket.setSoTimeout(keepAliveTimeout * 1000);
			}
			// ISO-8859-1 maps every byte to one char, so raw bytes pass through readLine; the path
			// is decoded as UTF-8 later.
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			OutputStream out = socket.getOutputStream();
			String line;
			// count is the number of requests left, including this one. With a keep-alive count of
			// 3 the requests see 3, 2 and 1, and the third closes.
			for (int count = keepAliveCount; (line = in.readLine()) != null; count--) {
				if (line.length() <= 0) {
					// Blank lines between requests don't use up a request.
					count++;
					continue;
				}
				// ヘッダ.
				HttpdHeader header = new HttpdHeader();
				String h;
				int p;
				while ((h = in.readLine()) != null && h.length() > 0) {
					// p > 0 skips lines with no colon or with an empty name.
					if ((p = h.indexOf(":")) > 0) {
						header.setHeader(h.substring(0, p).trim(), h.substring(p + 1).trim());
					}
				}
				HttpdResponse res = execution(line, header, count);
				// 残りのリクエスト数が無い場合は閉じる.
				if (count <= 1) {
					res.setHttpClose(true);
				}
				res.write(out);
				// A handler may leave httpClose false to keep the connection open; HttpdResponse
				// starts with it true.
				if (res.isHttpClose() == true) {
					break;
				}
			}
		} catch (Exception e) {
			// タイムアウト、切断.
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}

	// 1リクエストの処理.
	private HttpdResponse execution(String line, HttpdHeader header, int count) {
		HttpdRequest request = null;
		try {
			String[] list = line.split(" ");
			// The request line must split on single spaces into exactly method, target and
			// version; "GET /a b HTTP/1.1" gives four parts and a 400.
			if (list.length != 3) {
				throw new HttpdStateException(400, "リクエストが不正です");
			}
			// URLパス(クエリーを除いてデコード).
			String path = list[1];
			int p = path.indexOf("?");
			if (p != -1) {
				path = path.substring(0, p);
			}
			// The query is cut off before decoding, so an encoded question mark stays part of the
			// path.
			path = URLDecoder.decode(path, "UTF8");
			request = new HttpdRequest(list[0], path, header, keepAliveTimeout, count);
			if ("GET".equals(request.getMethod()) == false) {
				throw new HttpdStateException(405, "メソッド[" + request.getMethod() + "]は利用できません");
			}
			// 更新されていない場合.
			String since = request.getHeader("If-Modified-Since");
			long time;
			// The file time is cut to whole seconds because HTTP dates have no milliseconds. 12345
			// ms becomes 12000, so a date equal to that second still gives 304.
			if (since != null && (time = manager.getFileTime(path)) != -1L &&
				HttpdTimestamp.getTime(since) >= (time / 1000L) * 1000L) {
				HttpdResponse ret = HttpdResponseInstance.createResponse(request, path, keepAliveTimeout, count);
				ret.setState(304);
				return ret;
			}
			HttpdResponse ret = manager.get(request);
			if (ret == null) {
				throw new HttpdStateException(404, "指定パス[" + path + "]は存在しません");
			}
			return ret;
		} catch (HttpdStateException se) {
			// request is still null if the line failed before it was built; createResponse does
			// not read it.
			return error(request, se.getState(), se.getMessage(), count);
		} catch (Exception e) {
			// A null message becomes the text "null".
			return error(request, 500, String.valueOf(e.getMessage()), count);
		}
	}

	// エラーの応答.
	private HttpdResponse error(HttpdRequest request, int state, String message, int count) {
		// The ".html" path only steers the content-type lookup to text/html, which is replaced
		// below with a charset form.
		HttpdResponse ret = HttpdResponseInstance.createResponse(request, ".html", keepAliveTimeout, count);
		ret.setState(state);
		// & is escaped first so the entities added for < and > are not escaped again; "a<b"
		// becomes "a&lt;b".
		message = StringUtil.changeString(message, "&", "&amp;");
		message = StringUtil.changeString(message, "<", "&lt;");
		message = StringUtil.changeString(message, ">", "&gt;");
		StringBuilder buf = new StringBuilder();
		buf.append("<html><head><title>").append(state).append(" ").append(HttpdResponse.getReason(state))
			.append("</title></head><body><h1>").append(state).append(" ").append(HttpdResponse.getReason(state))
			.append("</h1><p>").append(message).append("</p><hr>").append(HttpdVersionDef.getPrintServerName())
			.append("</body></html>");
		try {
			ret.getHeader().setHeader("Content-Type", "text/html; charset=UTF-8");
			ret.getOutput().write(buf.toString().getBytes("UTF8"));
		} catch (Exception e) {
		}
		return ret;
	}
}
