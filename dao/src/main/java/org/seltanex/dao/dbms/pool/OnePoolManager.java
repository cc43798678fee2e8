/*
 * Keeps a fixed-size array of pooled entries for one JDBC URL and account, and hands out
 * connections from it. getConnection works under the manager's lock. It reuses the first idle
 * entry that is not cut, or else opens a new driver connection and stores it in the first empty
 * slot, and wraps the chosen entry in a ConnectionImple; when no slot is free, the bare driver
 * connection is returned. Idle entries found cut, or that fail while being checked, are removed
 * from the array so their slots can be refilled. destroy stops the watcher thread and destroys
 * every entry, after which the count getters return -1 and the string getters return null.
 */
package org.seltanex.dao.dbms.pool;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * 単一のコネクションプール管理.
 */
class OnePoolManager {
	// 最大コネクション数.
	private static final int MAX_VALUE = 128;
	// 最小コネクション数.
	private static final int MIN_VALUE = 5;

	/**
	 * One slot per allowed connection; a null slot is free for a new entry.
	 */
	private PoolConnection[] array = null;
	private String checkSQL = null;
	// コミット,ロールバック時にコネクセョンを閉じるか.
	private boolean closeByCommitFlag = false;

	private String url = null;
	private String user = null;
	private String passwd = null;

	// 未使用コネクションの監視スレッド.
	private PoolThread thread = null;

	// synchronized用オブジェクト.
	private final Object sync = new Object();

	@SuppressWarnings("unused")
	private OnePoolManager() {
	}

	/**
	 * ネクションプールを管理するためのオブジェクトの生成.
	 * 
	 * @param url
	 *            JDBCドライバーのURLを入れます.
	 * @param user
	 *            JDBCドライバーに接続するユーザを入れます.
	 * @param passwd
	 *            JDBCドライバーに接続するパスワードを
	 * @param max
	 *            JDBCドライバにつなげるコネクションの最大プール数を入れます. 5以下に設定された場合は、自動で5になる.
	 * 
	 * @exception IllegalArgumentException
	 *                例外.
	 */
	public OnePoolManager(final String url, final String user,
			final String passwd, final int max)
			throws IllegalArgumentException {
		this(url, user, passwd, max, null);
	}

	/**
	 * ネクションプールを管理するためのオブジェクトの生成.
	 * 
	 * @param url
	 *            JDBCドライバーのURLを入れます.
	 * @param user
	 *            JDBCドライバーに接続するユーザを入れます.
	 * @param passwd
	 *            JDBCドライバーに接続するパスワードを
	 * @param max
	 *            JDBCドライバにつなげるコネクションの最大プール数を入れます. 5以下に設定された場合は、自動で5になる.
	 * @param checkSQL
	 *            接続しているコネクションの接続状態 または コネクション上の利用権限のチェックを行うSQLを設定してください.
	 * @exception IllegalArgumentException
	 *                例外.
	 * 
	 */
	public OnePoolManager(final String url, final String user,
			final String passwd, final int max, final String checkSQL)
			throws IllegalArgumentException {
		// A url made only of spaces passes this check, since it is not trimmed here.
		if (url == null || url.length() <= 0) {
			throw new IllegalArgumentException("引数は不正です");
		} else if (max >= MAX_VALUE) {
			// A max of MAX_VALUE or more is rejected rather than clamped, so the largest accepted
			// pool has 127 slots.
			throw new IllegalArgumentException("引数は不正です");
		}
		// A blank password becomes null; the user is stored as given and is trimmed only when
		// connecting.
		String p = (passwd == null || passwd.trim().length() <= 0) ? null
				: passwd;
		// Small values are raised, not rejected: a max of 3 or 5 gives 5 slots, a max of 10 gives
		// 10, and a zero or negative max also gives 5.
		int maxs = max <= MIN_VALUE ? MIN_VALUE : max;
		String achk = (checkSQL == null || checkSQL.trim().length() <= 0) ? null
				: checkSQL.trim();

		this.array = new PoolConnection[maxs];
		this.checkSQL = achk;
		this.url = url;
		this.user = user;
		this.passwd = p;
		this.thread = new PoolThread(this);
	}

	protected final void finalize() throws Exception {
		destroy();
	}

	public void destroy() {
		// The thread is stopped before the entries are destroyed, and each reference is nulled, so
		// a second destroy call, from the finalizer or from ConnectManager, finds nothing left to
		// do.
		if (thread != null) {
			thread.destroy();
			thread = null;
		}
		if (array != null) {
			int len = array.length;
			// 個別コネクションを全て解除.
			for (int i = 0; i < len; i++) {
				if (array[i] != null) {
					array[i].destroyObject();
				}
				array[i] = null;
			}
		}
		array = null;
		checkSQL = null;
		url = null;
		user = null;
		passwd = null;
	}

	/**
	 * コネクションプールからコネクションを取得.
	 * 
	 * @return Connection 接続済みの Connection が設定されます.
	 */
	public Connection getConnection() throws SQLException {
		PoolConnection pc = null;
		Connection con = null;
		Connection ret = null;
		try {
			// The whole lookup-or-create step runs under the manager's lock, so two callers cannot
			// both fill the same empty slot.
			synchronized (sync) {
				// 現在利用されていないプール済みのConnectionを取得.
				pc = getNoUsePoolConnectoin(array);
				// 利用可能なプール済みConnectionが無い場合.
				if (pc == null) {
					// 新しくデータベースと接続.
					con = this.driverConnection();
					// 取得されたコネクションをプールに追加.
					pc = putPoolConnection(array, con, closeByCommitFlag, checkSQL);
				}
				// 取得した情報を、ユーザー接続用のコネクションとして返却.
				// 情報プールしなかった場合は、conがそのまま返されます.
				if (pc != null) {
					ret = new ConnectionImple(pc);
				} else {
					// Pool full: putPoolConnection found no empty slot, so the caller gets the
					// driver connection unwrapped, and getActives does not count it.
					ret = con;
				}
			}
		} catch (SQLException se) {
			throw se;
		} catch (IOException ae) {
			// An IOException from ConnectionImple, raised when the entry cannot be opened or is
			// already in use, is reported as an SQLException with its message.
			throw new SQLException(ae.getMessage());
		} catch (Exception e) {
			ret = null;
		} finally {
			// プールにも入らず返しもしない新しい接続は閉じる.
			if (ret == null && pc == null && con != null) {
				try {
					con.close();
				} catch (Exception e) {
				}
			}
			pc = null;
			con = null;
		}
		return ret;
	}

	/**
	 * JDBCドライバーに接続.
	 * 
	 * @return Connection 接続済みのConnectionオブジェクトが返されます.
	 */
	public Connection driverConnection() throws SQLException {
		String url = null;
		String user = null;
		String passwd = null;
		Connection ret = null;
		try {
			// The fields are copied under the lock and the connect call runs outside it; when
			// getConnection calls this, the lock is already held, and Java monitors are reentrant,
			// so the call does not block.
			synchronized (sync) {
				url = this.url;
				user = this.user;
				passwd = this.passwd;
			}
			ret = driverConnection(url, user, passwd);
		} catch (SQLException se) {
			throw se;
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	/**
	 * JDBCドライバーに接続.
	 * 
	 * @param url
	 *            接続先のJDBCドライバーのURLを入れます.
	 * @param user
	 *            JDBCドライバーに接続するユーザを入れます.
	 * @param passwd
	 *            JDBCドライバーに接続するパスワードを
	 * @return Connection Connectionが返されます.
	 */
	public Connection driverConnection(final String url, String user,
			final String passwd) throws SQLException {
		Connection ret = null;
		try {
			// A null or blank user selects the URL-only DriverManager call, in which case the
			// password is not used.
			if (user == null || (user = user.trim()).length() <= 0) {
				ret = DriverManager.getConnection(url);
			} else {
				ret = DriverManager.getConnection(url, user, passwd);
			}
		} catch (SQLException se) {
			throw se;
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	/**
	 * 最大プール数の取得.
	 * 
	 * @return int 最大プール数が取得されます. エラーの場合は-1が取得されます.
	 *         
	 */
	public int getMax() {
		int ret = -1;
		try {
			synchronized (sync) {
				// After destroy the array is null; the resulting NullPointerException is caught
				// and -1 is returned.
				ret = array.length;
			}
		} catch (Exception e) {
			ret = -1;
		}
		return ret;
	}

	/**
	 * 現在アクティブな接続数を取得.
	 * 
	 * @return int アクティブな接続数が取得されます. エラーの場合は-1が取得されます.
	 *         
	 */
	public int getActives() {
		int ret = -1;
		try {
			synchronized (sync) {
				ret = 0;
				// Counts pooled entries whose isUse is true; empty slots, and connections handed
				// out unpooled when the pool was full, are not counted.
				int len = array.length;
				for (int i = 0; i < len; i++) {
					if (array[i] != null && array[i].isUse()) {
						ret++;
					}
				}
			}
		} catch (Exception e) {
			ret = -1;
		}
		return ret;
	}

	/**
	 * 現在接続先URLの取得.
	 * 
	 * @return String 接続先URLが取得されます. エラーの場合はnullが返されます.
	 *         
	 */
	public String getURL() {
		String ret = null;
		try {
			synchronized (sync) {
				ret = url;
			}
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	/**
	 * 初回接続時のユーザの取得.
	 * 
	 * @return String ユーザが取得されます. エラーの場合はnullが返されます.
	 *         
	 */
	public String getUser() {
		String ret = null;
		try {
			synchronized (sync) {
				ret = user;
			}
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	/**
	 * 初回接続時のパスワードの取得.
	 * 
	 * @return String パスワードが取得されます. エラーの場合はnullが返されます.
	 *         
	 */
	public String getPasswd() {
		String ret = null;
		try {
			synchronized (sync) {
				ret = passwd;
			}
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	/**
	 * 接続状態チェック用SQLの取得.
	 * 
	 * @return String 接続チェック用のSQLが取得されます. エラーの場合はnullが返されます.
	 *         
	 */
	public String getCheckSQL() {
		String ret = null;
		try {
			synchronized (sync) {
				ret = checkSQL;
			}
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	/**
	 * commitまたはrollbackをコールして、コネクションがCloseするかの取得.
	 * 
	 * @return boolean Trueの場合、コネクションのCloseがACTIVE.<br>
	 *         FALSEの場合、コネクションのCloseが非ACTIVE.<br>
	 *         <br>
	 *         デフォルトは false.
	 *         
	 */
	public boolean getCloseByCommitFlag() {
		boolean ret = false;
		try {
			synchronized (sync) {
				ret = closeByCommitFlag;
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * コネクションプールを取得.
	 * 
	 * 通常は、内部利用用.
	 * 
	 * @return PoolConnection[]
	 */
	protected PoolConnection[] getArrays() {
		PoolConnection[] ret = null;
		try {
			synchronized (sync) {
				// Returns the live array, not a copy, so callers see and can change the pool's
				// slots.
				ret = array;
			}
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	/**
	 * syncオブジェクトを取得.
	 * 
	 * @return Object
	 */
	protected Object getSync() {
		return sync;
	}

	// 現在利用されていないプール済みのConnectionを取得.
	private static final PoolConnection getNoUsePoolConnectoin(
			final PoolConnection[] conn) {
		PoolConnection ret = null;
		int len;
		if(conn == null || (len = conn.length) <= 0) {
			return null;
		}
		for (int i = 0; i < len; i++) {
			// In-use entries are passed over. An idle entry is returned only if
			// isCuttingConnection is false; otherwise its slot is cleared so that
			// putPoolConnection can reuse it. The check runs under the entry's lock, the same one
			// ConnectionImple holds during commit and rollback.
			if ((ret = conn[i]) != null) {
				try {
					synchronized (ret.getSync()) {
						if (!ret.isUse()) {
							if (!ret.isCuttingConnection()) {
								return ret;
							}
							ret = null;
							conn[i] = null;
						}
					}
				} catch (Exception e) {
					ret = null;
					conn[i] = null;
				}
			}
		}
		// 使用中のエントリは返さない.
		return null;
	}

	// Connectionをプール.
	private static final PoolConnection putPoolConnection(
			final PoolConnection[] conn, final Connection obj,
			final boolean closeByCommitFlag, final String sql) throws Exception {
		PoolConnection ret = null;
		int len;
		if(conn == null || (len = conn.length) <= 0) {
			return null;
		}
		for (int i = 0; i < len; i++) {
			// Only the first empty slot is filled; if no slot is empty, null is returned and the
			// new connection is left unpooled.
			if (conn[i] == null) {
				ret = new PoolConnection();
				ret.createObject(obj, sql, closeByCommitFlag);
				conn[i] = ret;
				break;
			}
		}
		return ret;
	}

}
