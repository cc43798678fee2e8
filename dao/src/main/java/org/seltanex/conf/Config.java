/*
 * Parses INI-style text into an ordered map from section name to key name to a trimmed array of
 * comma-separated values. The constructor does all parsing in one pass, and the getters only read
 * the finished map. Sections and keys keep their order of first definition because both levels are
 * LinkedHashMaps.
 */
package org.seltanex.conf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;

/**
 * INI形式の定義情報.
 * <p>
 * [section]行でセクション、key=value行でキーを定義します.
 * valueは「,」区切りのリストとして扱い、#で始まる行はコメントです.
 * </p>
 */
public class Config {
	/** セクション毎のキー情報(定義順). **/
	private final LinkedHashMap<String, LinkedHashMap<String, String[]>> sections =
		new LinkedHashMap<String, LinkedHashMap<String, String[]>>();

	/**
	 * コンストラクタ.
	 * 
	 * @param text INI形式の文字列を設定します.
	 * @throws IOException
	 */
	public Config(String text) throws IOException {
		// A null text is rejected before any reading starts.
		if(text == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		BufferedReader r = new BufferedReader(new StringReader(text));
		LinkedHashMap<String, String[]> keys = null;
		String line;
		int p;
		while((line = r.readLine()) != null) {
			line = line.trim();
			// Lines are trimmed first, so blank lines and indented lines starting with "#" are
			// both skipped.
			if(line.length() <= 0 || line.startsWith("#") == true) {
				continue;
			}
			// セクション.
			if(line.startsWith("[") == true && line.endsWith("]") == true) {
				String name = line.substring(1, line.length() - 1).trim();
				// A repeated section header reopens the existing key map, so keys from both blocks
				// merge into one section.
				if((keys = sections.get(name)) == null) {
					keys = new LinkedHashMap<String, String[]>();
					sections.put(name, keys);
				}
			// キー=値.
			} else if(keys != null && (p = line.indexOf("=")) > 0) {
				keys.put(line.substring(0, p).trim(), split(line.substring(p + 1)));
			}
		}
	}

	/**
	 * セクション名群を取得.
	 * 
	 * @return Object[] 定義順のセクション名が返されます.
	 */
	public Object[] getSections() {
		return sections.keySet().toArray();
	}

	/**
	 * セクション内のキー名群を取得.
	 * 
	 * @param section セクション名を設定します.
	 * @return Object[] 定義順のキー名が返されます. セクションが存在しない場合はnullが返されます.
	 */
	public Object[] getKeys(String section) {
		LinkedHashMap<String, String[]> keys = sections.get(section);
		if(keys == null) {
			return null;
		}
		return keys.keySet().toArray();
	}

	/**
	 * キーに対する値群を取得.
	 * 
	 * @param section セクション名を設定します.
	 * @param key キー名を設定します.
	 * @return String[] 値のリストが返されます. 存在しない場合はnullが返されます.
	 */
	public String[] getAll(String section, String key) {
		LinkedHashMap<String, String[]> keys = sections.get(section);
		if(keys == null) {
			return null;
		}
		return keys.get(key);
	}

	// 「,」区切りの値を分割.
	private static final String[] split(String value) {
		// The limit of -1 keeps trailing empty items, so "a,,b," gives four values ("a", "", "b",
		// "") and an empty value gives one empty string.
		String[] ret = value.split(",", -1);
		for(int i = 0; i < ret.length; i ++) {
			ret[i] = ret[i].trim();
		}
		return ret;
	}
}
