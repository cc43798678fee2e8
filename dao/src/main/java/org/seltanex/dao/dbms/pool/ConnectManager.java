package org.seltanex.dao.dbms.pool;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * コネクションプール管理.
 */
public class ConnectManager {
	private OnePoolManager connectManager = null;
	// 名前で登録されたプールを共有している場合はtrue.
	boolean shared = false;

	/**
	 * コンストラクタ.
	 * 
	 */
	private ConnectManager() {
	}

	/**
	 * ネクションプール管理をラップするクラス.
	 * 
	 * @param man コネクションプール制御クラスが踏み込まれます.
	 */
	protected ConnectManager(final OnePoolManager man) {
		// The wrapper shares man rather than owning a copy. Any number of ConnectManager objects
		// can wrap the same OnePoolManager, including one registered by name in
		// ConnectPoolFactory.
		connectManager = man;
	}
	
	// ---------------------------------------------------------------------------
	// ファイナライズ
	// ---------------------------------------------------------------------------
	/**
	 * ファイナライズ処理.
	 *
	 */
	protected final void finalize() throws Exception {
		// Destroys the pool when the wrapper is collected, unless the pool is one registered by
		// name and shared with other wrappers.
		if (shared == false) {
			destroy();
		}
	}

	// ---------------------------------------------------------------------------
	// メンバー.
	// ---------------------------------------------------------------------------
	/**
	 * このコネクションプール管理を破棄.
	 * 
	 * 一度破棄すると、再度利用出来なくなります.
	 * 
	 */
	public void destroy() {
		// Once destroyed, the pool's fields are null: getMax and getActives return -1, and getURL,
		// getUser, getPasswd and getCheckSQL return null.
		connectManager.destroy();
	}

	/**
	 * コネクションプールから接続要求用のConnectionを取得します.
	 * 
	 * このメソッドを利用して取得したConnectionはcloseすることで処理済みとなります.
	 * 接続に失敗した場合は、例外が返されます.
	 * 
	 * @return Connection 接続要求が入ったConnectionが返されます.
	 * @exception SQLException
	 *                例外.
	 *
	 */
	public Connection getConnection() throws SQLException {
		return connectManager.getConnection();
	}

	/**
	 * プール上限数の取得.
	 * 
	 * @return max プール上限数が返されます.
	 *
	 */
	public int getMax() {
		return connectManager.getMax();
	}

	/**
	 * 接続使用上限数の取得.
	 * 
	 * @return int 接続使用しているプール数が返されます.
	 *
	 */
	public int getActives() {
		return connectManager.getActives();
	}

	/**
	 * 現在接続先URLの取得.
	 * 
	 * @return String 接続先URLが返されます.
	 *
	 */
	public String getURL() {
		return connectManager.getURL();
	}

	/**
	 * 現在接続ユーザの取得.
	 * 
	 * @return String ユーザが返されます.
	 *
	 */
	public String getUser() {
		return connectManager.getUser();
	}

	/**
	 * 現在接続パスワードの取得.
	 * 
	 * @return String パスワードが返されます.
	 *
	 */
	public String getPasswd() {
		return connectManager.getPasswd();
	}

	/**
	 * 接続状態チェック用SQLの取得.
	 * 
	 * @return String 接続チェック用のSQLが返されます.
	 *
	 */
	public String getCheckSQL() {
		return connectManager.getCheckSQL();
	}
}
