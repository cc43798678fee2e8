package org.seltanex.conf;

import java.net.InetAddress;

/**
 * INIパラメータの変換.
 */
public class ConvIniParam {
	/**
	 * コンストラクタ.
	 */
	private ConvIniParam() {
	}

	/**
	 * boolean値に変換.
	 * 
	 * @param value 値を設定します.
	 * @return boolean [true]の場合のみtrueが返されます.
	 */
	public static final boolean getBoolean(String value) {
		return value != null && "true".equalsIgnoreCase(value.trim());
	}

	/**
	 * int値に変換.
	 * 
	 * @param value 値を設定します.
	 * @return int 変換値が返されます. 空や数値でない場合は-1が返されます.
	 */
	public static final int getInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * アドレスに変換.
	 * 
	 * @param value 値を設定します.
	 * @return InetAddress アドレスが返されます. 空の場合はnullが返されます.
	 * @throws Exception
	 */
	public static final InetAddress getInetAddress(String value) throws Exception {
		if (value == null || (value = value.trim()).length() <= 0) {
			return null;
		}
		return InetAddress.getByName(value);
	}
}
