// スタンドイン: MDbm(別製品、レジストリに無し)の代替実装. 本物のMDbmではありません.
package org.seltanex.dbm;

import java.util.HashMap;
import java.util.Map;

/**
 * スタンドイン: MDbm(キー・バリューストア)の小さな代替実装.
 * <p>
 * 本来のMDbmは別製品です. ここではプロセス内のMapを保存先とし、
 * トランザクションモードの場合は、変更をcommitまで保留し、rollbackで破棄します.
 * </p>
 */
public class MDbm {
	/** 削除を示す保留値. **/
	private static final Object REMOVED = new Object();

	/** 保存先. **/
	private final Map<Object, Object> store;
	/** 保留中の変更(トランザクションモードのみ). **/
	private final HashMap<Object, Object> pending;

	/**
	 * コンストラクタ.
	 * 
	 * @param store 保存先を設定します.
	 * @param transaction トランザクションモードの場合は[true]を設定します.
	 */
	public MDbm(Map<Object, Object> store, boolean transaction) {
		this.store = store;
		this.pending = transaction ? new HashMap<Object, Object>() : null;
	}

	/**
	 * 値を設定.
	 * 
	 * @param key キーを設定します.
	 * @param value 値を設定します.
	 */
	public synchronized void put(Object key, Object value) {
		if (key == null || value == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		change(key, value);
	}

	/**
	 * 値を取得.
	 * 
	 * @param key キーを設定します.
	 * @return Object 値が返されます. 存在しない場合はnullが返されます.
	 */
	public synchronized Object get(Object key) {
		if (pending != null && pending.containsKey(key)) {
			Object ret = pending.get(key);
			return (ret == REMOVED) ? null : ret;
		}
		synchronized (store) {
			return store.get(key);
		}
	}

	/**
	 * 値を削除.
	 * 
	 * @param key キーを設定します.
	 */
	public synchronized void remove(Object key) {
		change(key, REMOVED);
	}

	/**
	 * 保留中の変更を反映.
	 */
	public synchronized void commit() {
		if (pending == null) {
			return;
		}
		synchronized (store) {
			for (Map.Entry<Object, Object> e : pending.entrySet()) {
				apply(e.getKey(), e.getValue());
			}
		}
		pending.clear();
	}

	/**
	 * 保留中の変更を破棄.
	 */
	public synchronized void rollback() {
		if (pending != null) {
			pending.clear();
		}
	}

	// 変更を保留、または直接反映.
	private void change(Object key, Object value) {
		if (pending != null) {
			pending.put(key, value);
		} else {
			synchronized (store) {
				apply(key, value);
			}
		}
	}

	// 保存先に反映.
	private void apply(Object key, Object value) {
		if (value == REMOVED) {
			store.remove(key);
		} else {
			store.put(key, value);
		}
	}
}
