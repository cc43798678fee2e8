package org.seltanex.dao.dbms.pool;

import java.util.HashMap;

/**
 * コネクションプール管理.
 */
public class ConnectPoolFactory {
	private final HashMap<String, OnePoolManager> connectManager;

	/**
	 * Single instance, created once in the static block below and shared through getInstance.
	 */
	private static final ConnectPoolFactory SNGL;

	/**
	 * Lock for every read or write of the connectManager map.
	 */
	private final Object sync;

	static {
		SNGL = new ConnectPoolFactory();
	}

	/**
	 * コンストラクタ.
	 * 
	 */
	private ConnectPoolFactory() {
		connectManager = new HashMap<String, OnePoolManager>();
		sync = new Object();
	}

	/**
	 * このクラスのインスタンスを取得.
	 * 
	 * @return ConnectPoolFactory
	 *         このクラスのインスタンスが返されます.
	 */
	public static final ConnectPoolFactory getInstance() {
		return SNGL;
	}

	/**
	 * すべてのコネクションプールを解除.
	 * 
	 */
	public void clear() {
		// Only drops the map entries; the pools themselves are not destroyed here.
		synchronized (sync) {
			connectManager.clear();
		}
	}

	/**
	 * コネクションの登録.
	 * 
	 * @param name
	 *            プール管理を行う名前を入れます.<br>
	 *            この名前が登録を行うコネクションプリーの一意を示します.
	 * @param url
	 *            JDBCドライバーのURLを入れます.
	 * @param user
	 *            JDBCドライバーに接続するユーザを入れます.
	 * @param passwd
	 *            JDBCドライバーに接続するパスワードを
	 * @param max
	 *            JDBCドライバにつなげるコネクションのプール数を入れます. 5以下に設定された場合は、自動で5になる.
	 * @exception IllegalArgumentException
	 *                例外.
	 *
	 */
	public void add(final String name, final String url,
			final String user, final String passwd, final int max)
			throws IllegalArgumentException {
		this.add(name, url, user, passwd, max, null);
	}

	/**
	 * コネクションの登録.
	 * 
	 * @param name
	 *            プール管理を行う名前を入れます.<br>
	 *            この名前が登録を行うコネクションプリーの一意を示します.
	 * @param url
	 *            JDBCドライバーのURLを入れます.
	 * @param user
	 *            JDBCドライバーに接続するユーザを入れます.
	 * @param passwd
	 *            JDBCドライバーに接続するパスワードを
	 * @param max
	 *            JDBCドライバにつなげるコネクションのプール数を入れます. 5以下に設定された場合は、自動で5になる.
	 * @param checkSQL
	 *            接続しているコネクションの接続自体または コネクション上の利用権限のチェックを行うSQLを設定してください.
	 * @exception IllegalArgumentException
	 *                例外.
	 *
	 */
	public void add(String name, String url,
			final String user, final String passwd, final int max,
			final String checkSQL) throws IllegalArgumentException {
		// url is checked before name, so when both are blank the url message is thrown. Both are
		// trimmed, so " a " and "a" register under the same name.
		if (url == null || (url = url.trim()).length() <= 0) {
			throw new IllegalArgumentException("指定urlは不正です");
		} else if (name == null || (name = name.trim()).length() <= 0) {
			throw new IllegalArgumentException("指定名は不正です");
		}
		// The existence check and the put happen under one lock, so two threads cannot both
		// register the same name.
		synchronized (sync) {
			if (connectManager.get(name) != null) {
				throw new IllegalArgumentException("指定名[" + name + "]は既に存在します");
			}
			// The constructor throws IllegalArgumentException for max of 128 or more. The map is
			// then left unchanged.
			OnePoolManager obj = new OnePoolManager(url, user, passwd, max, checkSQL);
			connectManager.put(name, obj);
		}
	}

	/**
	 * 指定名のコネクションプールを解除.
	 * 
	 * @param name
	 *            解除対象の名前.
	 */
	public void remove(String name) {
		if (name == null || (name = name.trim()).length() <= 0) {
			return;
		}
		synchronized (sync) {
			OnePoolManager man = connectManager.get(name);
			if (man != null) {
				// Removes the entry only; the pool is not destroyed, and wrappers already handed
				// out keep working on it.
				connectManager.remove(name);
			}
		}
	}

	/**
	 * 単一コネクションプールの生成.
	 * 
	 * @param url
	 *            JDBCドライバーのURLを入れます.
	 * @param user
	 *            JDBCドライバーに接続するユーザを入れます.
	 * @param passwd
	 *            JDBCドライバーに接続するパスワードを
	 * @param max
	 *            JDBCドライバにつなげるコネクションのプール数を入れます. 5以下に設定された場合は、自動で5になる.
	 * @param checkSQL
	 *            接続しているコネクションの接続自体または コネクション上の利用権限のチェックを行うSQLを設定してください.
	 * @return ConnectManager 生成されたコネクション管理情報が返されます.
	 * @exception IllegalArgumentException
	 *                例外.
	 *
	 */
	public static ConnectManager get(String url, final String user,
			final String passwd, final int max, final String checkSQL)
			throws IllegalArgumentException {
		// This pool is never registered in the map. The caller alone holds it and should call
		// destroy on the returned ConnectManager.
		if (url == null || (url = url.trim()).length() <= 0) {
			throw new IllegalArgumentException("指定urlは不正です");
		}
		// 新しくコネクション制御を生成.
		OnePoolManager man = new OnePoolManager(url, user, passwd, max, checkSQL);
		// 制御ラッパを生成.
		return new ConnectManager(man);
	}

	/**
	 * 指定名のコネクション管理情報の取得.
	 * 
	 * @param name
	 *            取得対象の名前を入れます.
	 * @return ConnectManager コネクション管理情報が返されます. 存在しない場合はnullが返されます.
	 */
	public ConnectManager get(String name) {
		if (name == null || (name = name.trim()).length() <= 0) {
			return null;
		}
		OnePoolManager man = null;
		ConnectManager ret = null;
		// Only the lookup is locked; the wrapper is built outside the lock. Each call returns a
		// new ConnectManager over the same shared pool.
		synchronized (sync) {
			man = connectManager.get(name);
		}
		try {
			if (man != null) {
				ret = new ConnectManager(man);
				ret.shared = true;
			}
		} catch (Exception e) {
			ret = null;
		} finally {
			man = null;
		}
		return ret;
	}

	/**
	 * プールされているコネクション名の取得.
	 * 
	 * @return String サイズ分の配列の分の名前が返されます.
	 *
	 */
	public String[] getNames() {
		// Returns null, not an empty array, when no pool is registered.
		String[] ret = null;
		Object[] objs = null;
		synchronized (sync) {
			int len = connectManager.size();
			if (len > 0) {
				// The keys are copied under the lock, so the loop below is unaffected by later add
				// or remove calls.
				objs = connectManager.keySet().toArray();
			}
		}
		if (objs != null) {
			int len = objs.length;
			ret = new String[len];
			for (int i = 0; i < len; i++) {
				ret[i] = ((String) objs[i]);
				objs[i] = null;
			}
			objs = null;
		}
		return ret;
	}

	/**
	 * プールされているコネクションのサイズを取得します.
	 * 
	 * @return int プールされているコネクションのサイズが返されます.
	 *
	 */
	public int size() {
		int ret = 0;
		synchronized (sync) {
			ret = connectManager.size();
		}
		return ret;
	}
}
