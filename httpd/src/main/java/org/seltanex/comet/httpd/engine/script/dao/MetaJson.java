/*
 * Turns a table's column metadata into a map from converted column name to JDBC type name, for
 * scripts to read.
 */
package org.seltanex.comet.httpd.engine.script.dao;

import java.sql.JDBCType;
import java.util.HashMap;

import org.seltanex.dao.dbms.DbUtil;
import org.seltanex.dao.dbms.MetaColumn;

/**
 * モデルのメタ情報.
 */
public class MetaJson {
	/** メタカラム. **/
	private final MetaColumn meta;

	/**
	 * コンストラクタ.
	 * 
	 * @param meta メタカラムを設定します.
	 */
	public MetaJson(MetaColumn meta) {
		this.meta = meta;
	}

	/**
	 * Json形式で取得.
	 * 
	 * @return HashMap&lt;String,Object&gt; カラムのJava名と型名が返されます.
	 */
	public HashMap<String, Object> getJson() {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		int len = meta.size();
		for (int i = 0; i < len; i++) {
			// Type code 12 gives "VARCHAR"; names that convert to the same key keep the later
			// column's type.
			ret.put(DbUtil.convertDBNameByJavaName(false, meta.getColumnName(i)),
				JDBCType.valueOf(meta.getColumnType(i)).getName());
		}
		return ret;
	}
}
