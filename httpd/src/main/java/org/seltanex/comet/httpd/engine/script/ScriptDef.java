package org.seltanex.comet.httpd.engine.script;

import org.seltanex.util.StringUtil;

/**
 * スクリプト用の定義.
 */
public class ScriptDef {
	/**
	 * コンストラクタ.
	 */
	private ScriptDef() {
	}

	/**
	 * カレントディレクトリを整形.
	 * 
	 * @param dir ディレクトリを設定します.
	 * @return String 「\」を「/」にして、最後に「/」を付けたディレクトリが返されます.
	 */
	public static final String trimCurrentDirectory(String dir) {
		dir = StringUtil.changeString(dir, "\\", "/");
		if (dir.endsWith("/") == false) {
			dir += "/";
		}
		return dir;
	}
}
