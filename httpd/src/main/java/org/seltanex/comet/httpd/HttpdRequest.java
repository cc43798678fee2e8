package org.seltanex.comet.httpd;

import java.util.UUID;

import org.seltanex.comet.httpd.engine.HttpdDef;

/**
 * HTTPリクエスト.
 */
public class HttpdRequest {
	/** メソッド. **/
	private String method = null;
	/** URLパス. **/
	private String urlPath = null;
	/** ヘッダ. **/
	private HttpdHeader header = null;
	/** キープアライブのタイムアウト(秒). **/
	private int keepAliveTimeout = -1;
	/** この接続で残っているリクエスト数. **/
	private int keepAliveCount = -1;
	/** セッションID. **/
	private String sessionId = null;

	/**
	 * コンストラクタ.
	 * 
	 * @param method メソッドを設定します.
	 * @param urlPath URLパスを設定します.
	 * @param header ヘッダを設定します.
	 * @param keepAliveTimeout キープアライブのタイムアウト(秒)を設定します.
	 * @param keepAliveCount この接続で残っているリクエスト数を設定します.
	 */
	public HttpdRequest(String method, String urlPath, HttpdHeader header, int keepAliveTimeout,
		int keepAliveCount) {
		this.method = method;
		this.urlPath = urlPath;
		this.header = header;
		this.keepAliveTimeout = keepAliveTimeout;
		this.keepAliveCount = keepAliveCount;
		// セッションクッキーが無い場合は新しいIDを発行.
		this.sessionId = getCookie(HttpdDef.SESSION_NAME);
		if (this.sessionId == null) {
			this.sessionId = UUID.randomUUID().toString();
		}
	}

	/**
	 * メソッドを取得.
	 * 
	 * @return String メソッドが返されます.
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * ヘッダを取得.
	 * 
	 * @param name ヘッダ名を設定します.
	 * @return String 値が返されます.
	 */
	public String getHeader(String name) {
		return header.getHeader(name);
	}

	/**
	 * URLパスを取得.
	 * 
	 * @return String URLパスが返されます.
	 */
	public String getUrlPath() {
		return urlPath;
	}

	/**
	 * URLパスを設定.
	 * 
	 * @param urlPath URLパスを設定します.
	 */
	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	/**
	 * キープアライブのタイムアウト(秒)を取得.
	 * 
	 * @return int タイムアウトが返されます.
	 */
	public int getKeepAliveTimeout() {
		return keepAliveTimeout;
	}

	/**
	 * この接続で残っているリクエスト数を取得.
	 * 
	 * @return int リクエスト数が返されます.
	 */
	public int getKeepAliveCount() {
		return keepAliveCount;
	}

	/**
	 * セッションIDを取得.
	 * 
	 * @return String セッションIDが返されます.
	 */
	public String getSessionId() {
		return sessionId;
	}

	// クッキーの値を取得.
	private String getCookie(String name) {
		String cookie = header.getHeader("Cookie");
		if (cookie == null) {
			return null;
		}
		String[] list = cookie.split(";");
		int p;
		for (int i = 0; i < list.length; i++) {
			if ((p = list[i].indexOf("=")) != -1 && name.equals(list[i].substring(0, p).trim())) {
				return list[i].substring(p + 1).trim();
			}
		}
		return null;
	}
}
