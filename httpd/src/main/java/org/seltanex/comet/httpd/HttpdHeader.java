package org.seltanex.comet.httpd;

import java.util.Map;
import java.util.TreeMap;

/**
 * HTTPヘッダ(名前の大文字小文字は区別しません).
 */
public class HttpdHeader {
	/** ヘッダ情報. **/
	private final TreeMap<String, String> header = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * ヘッダを設定.
	 * 
	 * @param name ヘッダ名を設定します.
	 * @param value 値を設定します.
	 */
	public void setHeader(String name, String value) {
		header.put(name, value);
	}

	/**
	 * ヘッダを取得.
	 * 
	 * @param name ヘッダ名を設定します.
	 * @return String 値が返されます. 存在しない場合はnullが返されます.
	 */
	public String getHeader(String name) {
		return header.get(name);
	}

	/**
	 * ヘッダを文字列で出力.
	 * 
	 * @param buf 出力先を設定します.
	 */
	public void toString(StringBuilder buf) {
		for (Map.Entry<String, String> e : header.entrySet()) {
			buf.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		}
	}
}
