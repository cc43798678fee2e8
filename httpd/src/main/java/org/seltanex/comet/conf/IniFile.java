package org.seltanex.comet.conf;

import org.seltanex.conf.Config;
import org.seltanex.util.FileUtil;

/**
 * INIファイル.
 */
public class IniFile extends Config {
	/**
	 * コンストラクタ.
	 * 
	 * @param name INIファイル名を設定します.
	 * @throws Exception
	 */
	public IniFile(String name) throws Exception {
		super(FileUtil.getFileByString(name, "UTF8"));
	}

	/**
	 * 値を取得.
	 * 
	 * @param section セクション名を設定します.
	 * @param key キー名を設定します.
	 * @param no 値の項番を設定します.
	 * @return String 値が返されます. 存在しない場合はnullが返されます.
	 */
	public String get(String section, String key, int no) {
		String[] all = getAll(section, key);
		if (all == null || no < 0 || no >= all.length) {
			return null;
		}
		return all[no];
	}
}
