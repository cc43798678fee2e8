package org.seltanex.dao.dbms;

import java.io.IOException;
import java.sql.Connection;

import org.seltanex.dao.dbms.kind.SupportKind;
import org.seltanex.dao.dbms.pool.ConnectManager;
import org.seltanex.dao.dbms.pool.ConnectPoolFactory;

/**
 * レコードファクトリー
 */
public class RecordFactory {

	/**
	 * All fields stay unset until create runs, and getRecord depends on manager being set.
	 */
	private SupportKind kind = null;
	private ConnectManager manager = null;
	private boolean autoCommit = false;
	private boolean debug = false;

	/**
	 * インスタンスを破棄.
	 */
	@Override
	protected void finalize() throws Exception {
		clear();
	}

	/**
	 * レコードファクトリーをセットアップ.
	 * 
	 * @param kind                  DBMSの種類を設定します.
	 * @param debug                 デバッグを出力する場合は[true]を設定します.
	 * @param driver                JDBCドライバ名を設定します.
	 * @param url                   JDBC接続先を設定します.
	 * @param user                  接続ユーザを設定します.
	 * @param passwd                接続パスワードを設定します.
	 * @param max                   最大コネクション数を設定します.
	 * @param autoCommit            オートコミット状態を設定します.
	 * @param connectionCheckSelect コネクションのチェック用のselect文を設定します.
	 */
	public void create(SupportKind kind, boolean debug, String driver, String url, String user, String passwd, int max,
			boolean autoCommit, String connectionCheckSelect) throws Exception {
		// driver and url are checked before kind. With a null kind and a blank url, the url
		// message is reported.
		if (driver == null || (driver = driver.trim()).length() <= 0 || url == null
				|| (url = url.trim()).length() <= 0) {
			throw new IllegalArgumentException("必須条件[adapter or driver or url]が設定されていません");
		}

		// DBMS種類を設定.
		if (kind == null) {
			throw new IllegalArgumentException("非サポートのDBMS種類が設定されています");
		}
		this.kind = kind;

		// JDBCドライバをロード.
		Class.forName(driver);

		// JDBCコネクションマネージャを設定.
		ConnectManager manager = ConnectPoolFactory.get(url, user, passwd, max, connectionCheckSelect);

		// オートコミットを設定.
		this.autoCommit = autoCommit;

		// コネクションマネージャを設定.
		this.manager = manager;

		// デバッグ設定をセット.
		this.debug = debug;
	}

	/**
	 * クリア.
	 */
	public void clear() {
		// Only kind and manager are reset. autoCommit and debug keep their values until the next
		// create.
		if (manager != null) {
			manager.destroy();
		}
		kind = null;
		manager = null;
	}

	/**
	 * RECORDオブジェクトを取得.
	 * 
	 * @return Record RECORDオブジェクトが返されます.
	 * @exception Exception 例外.
	 */
	public Record getRecord() throws Exception {
		// Fails with a NullPointerException if create has not run or clear has been called.
		Connection conn = manager.getConnection();
		if (conn == null) {
			throw new IOException("コネクションオブジェクトの取得に失敗しました");
		}

		// オートコミット設定.
		conn.setAutoCommit(autoCommit);
		// The factory's auto-commit setting is applied on every call, so each Record starts with
		// it whatever the connection held before.
		return new BaseRecord(kind, debug, conn);
	}

	/**
	 * サポートしているDBMSの種類を取得.
	 * 
	 * @return SupportKind サポートしている種類を取得.
	 */
	public SupportKind getSupportKind() {
		return kind;
	}

	/**
	 * コネクションマネージャーを取得.
	 * 
	 * @return ConnectManager コネクションマネージャーが返されます.
	 */
	public ConnectManager getConnectionManager() {
		return manager;
	}

	/**
	 * オートコミットを取得.
	 * 
	 * @return boolean オートコミットの場合は[true]が返されます.
	 */
	public boolean isAutoCommit() {
		return autoCommit;
	}
}
