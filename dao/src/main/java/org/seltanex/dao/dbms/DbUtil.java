package org.seltanex.dao.dbms;

/**
 * DB名とJava名の変換ユーティリティ.
 */
public class DbUtil {
	/**
	 * コンストラクタ.
	 */
	private DbUtil() {
	}

	/**
	 * Java名をDB名に変換.
	 * <p>
	 * userName は user_name、UserInfo は user_info に変換されます.
	 * </p>
	 * 
	 * @param name Java名を設定します.
	 * @return String DB名が返されます.
	 */
	public static final String convertJavaNameByDBName(String name) {
		if(name == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		int len = name.length();
		char c;
		for(int i = 0; i < len; i ++) {
			c = name.charAt(i);
			if(Character.isUpperCase(c)) {
				if(i != 0) {
					buf.append("_");
				}
				c = Character.toLowerCase(c);
			}
			buf.append(c);
		}
		return buf.toString();
	}

	/**
	 * DB名をJava名に変換.
	 * <p>
	 * user_name は userName、headが[true]の場合 user_info は UserInfo に変換されます.
	 * </p>
	 * 
	 * @param head 先頭を大文字にする場合は[true]を設定します.
	 * @param name DB名を設定します.
	 * @return String Java名が返されます.
	 */
	public static final String convertDBNameByJavaName(boolean head, String name) {
		if(name == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		int len = name.length();
		boolean upper = head;
		char c;
		for(int i = 0; i < len; i ++) {
			c = name.charAt(i);
			if(c == '_') {
				upper = true;
				continue;
			}
			if(upper == true) {
				c = Character.toUpperCase(c);
				upper = false;
			}
			buf.append(c);
		}
		return buf.toString();
	}
}
