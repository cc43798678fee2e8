// スタンドイン: MDbm(別製品、レジストリに無し)の代替実装. 本物のMDbmではありません.
package org.seltanex.dbm.service.client;

import java.net.InetAddress;
import java.util.HashMap;

import org.seltanex.dbm.MDbm;

/**
 * スタンドイン: MDbmサーバへの接続.
 * <p>
 * サーバには接続せず、アドレスとポート毎のプロセス内の保存先を返します.
 * </p>
 */
public class MDbmDriverManager {
	/** アドレス:ポート毎の保存先. **/
	private static final HashMap<String, HashMap<Object, Object>> STORES =
		new HashMap<String, HashMap<Object, Object>>();

	/**
	 * コンストラクタ.
	 */
	private MDbmDriverManager() {
	}

	/**
	 * MDbmサーバのMDbmを取得.
	 * 
	 * @param addr サーバアドレスを設定します.
	 * @param port サーバポートを設定します.
	 * @return MDbm
	 */
	public static final MDbm getConnection(InetAddress addr, int port) {
		if (addr == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		String name = addr.getHostAddress() + ":" + port;
		synchronized (STORES) {
			HashMap<Object, Object> store = STORES.get(name);
			if (store == null) {
				store = new HashMap<Object, Object>();
				STORES.put(name, store);
			}
			return new MDbm(store, false);
		}
	}
}
