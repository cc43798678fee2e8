package org.seltanex.util;

/**
 * 文字列ユーティリティ.
 */
public class StringUtil {
	/**
	 * コンストラクタ.
	 */
	private StringUtil() {
	}

	/**
	 * 文字列の置き換え.
	 * 
	 * @param src 対象の文字列を設定します.
	 * @param from 置き換え元の文字列を設定します.
	 * @param to 置き換え先の文字列を設定します.
	 * @return String fromの全てをtoに置き換えた文字列が返されます.
	 */
	public static final String changeString(String src, String from, String to) {
		if(src == null || from == null || from.length() <= 0) {
			return src;
		}
		if(to == null) {
			to = "";
		}
		StringBuilder buf = new StringBuilder();
		int len = from.length();
		int b = 0;
		int p;
		while((p = src.indexOf(from, b)) != -1) {
			buf.append(src, b, p).append(to);
			b = p + len;
		}
		buf.append(src, b, src.length());
		return buf.toString();
	}
}
