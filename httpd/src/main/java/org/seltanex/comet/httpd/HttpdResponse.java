package org.seltanex.comet.httpd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.seltanex.comet.httpd.engine.HttpdDef;

/**
 * HTTPレスポンス.
 */
public class HttpdResponse {
	/** HTTPステータス. **/
	private int state = 200;
	/** ヘッダ. **/
	private final HttpdHeader header = new HttpdHeader();
	/** ボディ. **/
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	/** 応答後に接続を閉じる場合はtrue. **/
	private boolean httpClose = true;

	/**
	 * HTTPステータスを取得.
	 * 
	 * @return int HTTPステータスが返されます.
	 */
	public int getState() {
		return state;
	}

	/**
	 * HTTPステータスを設定.
	 * 
	 * @param state HTTPステータスを設定します.
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * ヘッダを取得.
	 * 
	 * @return HttpdHeader ヘッダが返されます.
	 */
	public HttpdHeader getHeader() {
		return header;
	}

	/**
	 * ボディの出力先を取得.
	 * 
	 * @return OutputStream ボディの出力先が返されます.
	 */
	public OutputStream getOutput() {
		return body;
	}

	/**
	 * 応答後に接続を閉じるか設定.
	 * 
	 * @param httpClose 閉じる場合は[true]を設定します.
	 */
	public void setHttpClose(boolean httpClose) {
		this.httpClose = httpClose;
	}

	/**
	 * 応答後に接続を閉じるかチェック.
	 * 
	 * @return boolean [true]の場合、閉じます.
	 */
	public boolean isHttpClose() {
		return httpClose;
	}

	/**
	 * ボディを破棄.
	 */
	public void cancel() {
		body.reset();
	}

	/**
	 * セッションクッキーを設定.
	 * 
	 * @param request リクエストを設定します.
	 */
	public void setCookieSession(HttpdRequest request) {
		header.setHeader("Set-Cookie", HttpdDef.SESSION_NAME + "=" + request.getSessionId() + "; path=/");
	}

	/**
	 * レスポンスを出力.
	 * 
	 * @param out 出力先を設定します.
	 * @throws IOException
	 */
	public void write(OutputStream out) throws IOException {
		if (header.getHeader("Content-Length") == null) {
			header.setHeader("Content-Length", String.valueOf(body.size()));
		}
		header.setHeader("Connection", httpClose ? "close" : "keep-alive");
		StringBuilder buf = new StringBuilder();
		buf.append("HTTP/1.1 ").append(state).append(" ").append(getReason(state)).append("\r\n");
		header.toString(buf);
		buf.append("\r\n");
		out.write(buf.toString().getBytes("UTF8"));
		body.writeTo(out);
		out.flush();
	}

	/**
	 * HTTPステータスの説明を取得.
	 * 
	 * @param state HTTPステータスを設定します.
	 * @return String 説明が返されます.
	 */
	public static final String getReason(int state) {
		switch (state) {
		case 200: return "OK";
		case 304: return "Not Modified";
		case 400: return "Bad Request";
		case 403: return "Forbidden";
		case 404: return "Not Found";
		case 405: return "Method Not Allowed";
		default: return "Internal Server Error";
		}
	}
}
