/*
 * Each instance wraps one JDBC Connection with its usage state, and one lock object per instance
 * guards all of that state. createObject installs a connection after discarding any previous one.
 * open marks the connection in use only after isCuttingConnection confirms it still responds, and
 * getConnection hands it out only while it is open. close ends the use, committing or rolling back
 * unless commitRollbackON reported that the user already did. The active and lastAccess timestamps
 * let a watcher such as PoolThread judge idle time, and getSync exposes the lock so callers can
 * nest it inside their own.
 */
package org.seltanex.dao.dbms.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 1つのコネクション情報.
 */
class PoolConnection {
	/** コネクション情報.
	 *  **/
	private Connection connection = null;
	/** チェックSQL. **/
	private String chkSQL = null;
	/** 使用フラグ. **/
	private boolean useFlag = false;
	/** アクティブ時間. **/
	private long active = -1;
	/** 接続時間・最終. **/
	private long lastAccess = -1;
	/** コミットロールバックが呼び出された場合はture. **/
	private boolean commitRollbackFlag = false;
	/** takeInのcloseでコミットしてクローズする場合はtrue. **/
	private boolean closeByCommitFlag = false;
	/** 同期オブジェクト. **/
	private Object sync = new Object();

	// コンストラクタ.
	protected PoolConnection() {
	}

	/**
	 * ファイナライズ.
	 * 
	 * @exception
	 */
	protected final void finalize() throws Exception {
		// Errors are swallowed so that collection never throws, while a connection still held is
		// closed.
		try {
			destroyObject();
		} catch (Exception e) {
		}
	}

	/**
	 * コネクションを作成.
	 * 
	 * @param connection
	 * @param closeByCommit
	 * @throws Exception
	 */
	protected void createObject(final Connection connection, final boolean closeByCommit) throws Exception {
		// A null check SQL means isCuttingConnection tests only isClosed and statement creation.
		createObject(connection, null, closeByCommit);
	}

	/**
	 * コネクションを作成.
	 * 
	 * @param connection
	 * @param sql
	 * @param closeByCommit
	 * @throws Exception
	 */
	protected void createObject(final Connection connection, String sql, final boolean closeByCommit) throws Exception {
		// 引数チェック.
		if (connection == null) {
			throw new IllegalArgumentException("引数は不正です");
		}

		try {

			// 既にクローズされている場合.
			if (connection.isClosed()) {
				// This and any other failure pass through the catches below, which close and clear
				// whatever this object already held before rethrowing.
				throw new IllegalArgumentException("指定コネクションは、既にクローズされています");
			}

			// 通常のオブジェクト削除処理.
			destroyObject();

			synchronized (sync) {
				// 情報をセット.
				this.connection = connection;
				// Blank SQL is normalised to null so no check statement runs, e.g. "  " becomes
				// null.
				chkSQL = sql;
				if (chkSQL != null) {
					chkSQL = chkSQL.trim();
					if (chkSQL.length() <= 0) {
						chkSQL = null;
					}
				}
				useFlag = false;
				active = -1;
				// The idle timer starts at creation, because PoolThread compares lastAccess plus
				// its delete time with the current time.
				lastAccess = System.currentTimeMillis();
				commitRollbackFlag = false;
				closeByCommitFlag = closeByCommit;
			}
		} catch (IllegalArgumentException in) {
			// エラーは外にそのまま出す.
			destroyObject();
			throw in;
		} catch (Exception e) {
			// エラーは外にそのまま出す.
			destroyObject();
			throw e;
		}
	}

	/**
	 * コネクションを削除.
	 */
	protected void destroyObject() {
		try {
			// Close errors are ignored so that the fields below are always reset.
			synchronized (sync) {
				try {
					if (connection != null) {
						connection.close();
					}
				} catch (Exception ee) {
				}
				connection = null;
				chkSQL = null;
				useFlag = false;
				active = -1;
				lastAccess = System.currentTimeMillis();
				commitRollbackFlag = false;
			}
		} catch (Exception e) {
		}
		connection = null;
		chkSQL = null;
		useFlag = false;
		active = -1;
		commitRollbackFlag = false;
	}

	/**
	 * このチェック情報を使用中にする.
	 * 
	 * @return
	 */
	public boolean open() {
		boolean ret = false;
		try {
			synchronized (sync) {
				// Use is refused when there is no connection, when it is already in use, or when
				// the check fails; the check SQL runs while this lock is held.
				if (connection == null || useFlag || isCuttingConnection()) {
					return false;
				}
				useFlag = true;
				active = System.currentTimeMillis();
				lastAccess = System.currentTimeMillis();
				// Clearing the flag means close will end the transaction itself unless
				// commitRollbackON is called during this use.
				commitRollbackFlag = false;
				ret = true;
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * 使用終了に設定する.
	 */
	public void close() throws SQLException {
		try {
			synchronized (sync) {
				// A commit or rollback happens only while a use is in progress and the user has
				// not already ended the transaction.
				if (connection != null &&
					// コミットかロールバックが呼び出されていない場合.
					commitRollbackFlag != true &&
					// 既に開いている場合.
					useFlag) {
					// (closeByCommitFlag)コミットをする場合.
					if (closeByCommitFlag) {
						try {
							connection.commit();
						} catch (SQLException sse) {
							// If the transaction cannot be committed, the whole connection is
							// closed and this object emptied before the error is rethrown.
							destroyObject();
							throw sse;
						}
					}
					// (!closeByCommitFlag)ロールバックをする場合.
					else {
						try {
							connection.rollback();
						} catch (SQLException sse) {
							destroyObject();
							throw sse;
						}
					}
				}
				// Warnings are cleared so the next user does not see those left from this use.
				if (connection != null) {
					try {
						connection.clearWarnings();
					} catch (Exception e) {
					}
				}

				// Use state is reset even when no commit or rollback was needed.
				useFlag = false;
				commitRollbackFlag = false;
				active = -1;
				lastAccess = System.currentTimeMillis();
			}
		} catch (NullPointerException en) {
		} catch (SQLException se) {
			throw se;
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * アクティブ時間を取得.
	 * 
	 * @return
	 */
	public long getActiveTime() {
		long ret = -1;
		try {
			synchronized (sync) {
				ret = active;
			}
		} catch (Exception e) {
			ret = -1;
		}
		return ret;
	}

	/**
	 * 最終アクセス時間を取得.
	 * 
	 * @return
	 */
	public long getLastAccessTime() {
		long ret = -1;
		try {
			synchronized (sync) {
				ret = lastAccess;
			}
		} catch (Exception e) {
			ret = -1;
		}
		return ret;
	}

	/**
	 * このコネクションチェックを行うSQL文を取得.
	 * 
	 * @return
	 */
	public String getCheckSQL() {
		String ret = null;
		try {
			synchronized (sync) {
				ret = chkSQL;
			}
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	/**
	 * takeInのクローズでコミットするかチェック.
	 * 
	 * @return trueの場合、クローズでコミットする.
	 */
	public boolean isClosedByIf() {
		boolean ret = false;
		try {
			synchronized (sync) {
				ret = closeByCommitFlag;
			}
		} catch (Exception e) {
			// This fallback reads the flag without the lock.
			ret = closeByCommitFlag;
		}
		return ret;
	}

	/**
	 * コミットロールバックがtrueかをチェック.
	 * 
	 * @return
	 */
	public boolean isCommitRoolback() {
		boolean ret = false;
		try {
			synchronized (sync) {
				ret = commitRollbackFlag;
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * このコネクションが使用された状態かをチェック.
	 * 
	 * @return
	 */
	public boolean isUse() {
		boolean ret = false;
		try {
			synchronized (sync) {
				ret = useFlag;
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * コネクションを取得.
	 * 
	 * @return
	 */
	protected final Connection getConnection() throws SQLException {
		Connection ret = null;
		try {
			synchronized (sync) {
				// Throws unless open succeeded and close has not yet run; each handout also
				// refreshes the idle timer.
				checkOpen();
				lastAccess = System.currentTimeMillis();
				ret = connection;
			}
		} catch (SQLException se) {
			throw se;
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
		return ret;
	}

	/**
	 * チェックSQLで接続状態をチェック.
	 * 
	 * @return 接続が切れている場合はtrue.
	 */
	protected final boolean isCuttingConnection() {
		Statement tmp = null;
		boolean ret = false;
		synchronized (sync) {
			try {
				// The result starts as isClosed, but any exception while creating or running the
				// check statement forces true.
				ret = connection.isClosed();
				tmp = connection.createStatement();
				if (chkSQL != null) {
					tmp.execute(chkSQL);
				}
			} catch (Exception e) {
				// 接続で切れた場合.
				ret = true;
			} finally {
				try {
					tmp.close();
				} catch (Exception ee) {
				}
				tmp = null;
			}
		}
		return ret;
	}

	/**
	 * オープンされてない場合は例外.
	 * 
	 * @exception
	 */
	protected final void checkOpen() throws SQLException {
		try {
			synchronized (sync) {
				if (useFlag != true) {
					throw new SQLException("オープンされていません");
				}
			}
		} catch (SQLException se) {
			throw se;
		} catch (Exception e) {
			throw new SQLException("オープンされていません");
		}
	}

	/**
	 * ロールバックまたはコミットを行った通知.
	 */
	protected final void commitRollbackON() {
		try {
			synchronized (sync) {
				// Set after the connection's user commits or rolls back, so that close skips its
				// own commit or rollback.
				commitRollbackFlag = true;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 同期オブジェクトを取得.
	 * 
	 * @return
	 */
	protected final Object getSync() {
		// Exposed so PoolThread can take this lock while it holds the pool's lock.
		return sync;
	}
}
