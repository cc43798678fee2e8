package org.seltanex.manager;

import java.util.HashMap;

/**
 * プロセス全体で共有するオブジェクトの管理.
 */
public class GlobalManager {
	/** インスタンス. **/
	private static final GlobalManager SNGL = new GlobalManager();

	/** 管理オブジェクト. **/
	private final HashMap<String, Object> manager = new HashMap<String, Object>();

	/**
	 * コンストラクタ.
	 */
	private GlobalManager() {
	}

	/**
	 * インスタンスを取得.
	 * 
	 * @return GlobalManager
	 */
	public static final GlobalManager getInstance() {
		return SNGL;
	}

	/**
	 * オブジェクトを取得.
	 * 
	 * @param name 名前を設定します.
	 * @return Object 登録されたオブジェクトが返されます.
	 */
	public synchronized Object get(String name) {
		return manager.get(name);
	}

	/**
	 * オブジェクトを登録.
	 * 
	 * @param name 名前を設定します.
	 * @param value オブジェクトを設定します.
	 */
	public synchronized void put(String name, Object value) {
		manager.put(name, value);
	}
}
