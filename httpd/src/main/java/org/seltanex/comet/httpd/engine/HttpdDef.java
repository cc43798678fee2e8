package org.seltanex.comet.httpd.engine;

/**
 * HTTPサーバの定義.
 */
public class HttpdDef {
	/** ディレクトリに対する初期ファイル(検索順). **/
	public static final String[] INDEX_HTML = { "index.html", "index.htm" };

	/** セッションクッキー名. **/
	public static final String SESSION_NAME = "comet-session";

	/**
	 * コンストラクタ.
	 */
	private HttpdDef() {
	}
}
