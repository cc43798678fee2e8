// スタンドイン: MDbm(別製品、レジストリに無し)の代替実装. 本物のMDbmではありません.
package org.seltanex.dbm;

import java.util.HashMap;

/**
 * スタンドイン: プロセス内のMDbmを管理.
 */
public class MDbmManager {
	/** インスタンス. **/
	private static final MDbmManager SNGL = new MDbmManager();

	/** プロセス内の保存先. **/
	private final HashMap<Object, Object> store = new HashMap<Object, Object>();

	/**
	 * コンストラクタ.
	 */
	private MDbmManager() {
	}

	/**
	 * インスタンスを取得.
	 * 
	 * @return MDbmManager
	 */
	public static final MDbmManager getInstance() {
		return SNGL;
	}

	/**
	 * プロセス内のMDbmを取得.
	 * 
	 * @param transaction トランザクションモードの場合は[true]を設定します.
	 * @return MDbm
	 */
	public MDbm getMDbm(boolean transaction) {
		return new MDbm(store, transaction);
	}
}
