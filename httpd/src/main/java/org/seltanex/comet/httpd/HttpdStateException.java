package org.seltanex.comet.httpd;

/**
 * HTTPステータス付きの例外.
 */
public class HttpdStateException extends Exception {
	private static final long serialVersionUID = 1L;

	/** HTTPステータス. **/
	private final int state;

	/**
	 * コンストラクタ.
	 * 
	 * @param state HTTPステータスを設定します.
	 * @param message メッセージを設定します.
	 */
	public HttpdStateException(int state, String message) {
		super(message);
		this.state = state;
	}

	/**
	 * HTTPステータスを取得.
	 * 
	 * @return int HTTPステータスが返されます.
	 */
	public int getState() {
		return state;
	}
}
