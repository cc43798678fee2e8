package org.seltanex.dao.dbms;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;

/**
 * テーブルのカラム情報.
 */
public class MetaColumn {
	/** テーブル名. **/
	private String table = null;
	/** カラム情報群. **/
	private ArrayList<ColumnChild> columns = new ArrayList<ColumnChild>();

	/**
	 * コンストラクタ.
	 * 
	 * @param table テーブル名を設定します.
	 * @param meta メタデータを設定します.
	 * @throws Exception
	 */
	public MetaColumn(String table, ResultSetMetaData meta) throws Exception {
		if(table == null || meta == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		this.table = table;
		int len = meta.getColumnCount();
		for(int i = 1; i <= len; i ++) {
			ColumnChild c = new ColumnChild();
			// カラム名は小文字で保持.
			c.name = meta.getColumnName(i).toLowerCase();
			c.type = meta.getColumnType(i);
			columns.add(c);
		}
	}

	/**
	 * テーブル名を取得.
	 * 
	 * @return String テーブル名が返されます.
	 */
	public String getTable() {
		return table;
	}

	/**
	 * カラム数を取得.
	 * 
	 * @return int カラム数が返されます.
	 */
	public int size() {
		return columns.size();
	}

	/**
	 * カラム名を取得.
	 * 
	 * @param no 項番を設定します.
	 * @return String 小文字のカラム名が返されます.
	 */
	public String getColumnName(int no) {
		return columns.get(no).name;
	}

	/**
	 * カラムタイプを取得.
	 * 
	 * @param no 項番を設定します.
	 * @return int java.sql.Typesの値が返されます.
	 */
	public int getColumnType(int no) {
		return columns.get(no).type;
	}
}
