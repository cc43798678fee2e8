package org.seltanex.dao.dbms.ctbl;

/**
 * Table作成用のユーティリティ.
 */
public class TableUtil {
	/**
	 * コンストラクタ.
	 */
	private TableUtil() {
	}

	/**
	 * テーブルタイプのキーかチェック.
	 * 
	 * @param key キー名を設定します.
	 * @return boolean [true]の場合、テーブルタイプです.
	 */
	public static final boolean isType(String key) {
		return eq(Table.TABLE_TYPE, key);
	}

	/**
	 * 項目の型からSQLの型を取得.
	 * 
	 * @param t 対象のTableを設定します.
	 * @param item 項目を設定します.
	 * @return String SQLの型が返されます. 型でない場合はnullが返されます.
	 */
	public static final String getColumnName(Table t, String item) {
		// Table.VALUE_TYPES と同じ順序.
		String[] types = { t.typeByBoolean(), t.typeByInt(), t.typeByLong(), t.typeByFloat(), t.typeByDouble(),
			t.typeByBytes(), t.typeByChar(), t.typeByText(), t.typeByDate(), t.typeByTime(), t.typeByTimestamp() };
		for (int i = 0; i < types.length; i++) {
			if (eq(Table.VALUE_TYPES[i], item)) {
				return types[i];
			}
		}
		return null;
	}

	/**
	 * 項目からカラム制約を取得.
	 * 
	 * @param mode [0]に、not nullの場合は1、uniqueの場合は2が設定されます.
	 * @param t 対象のTableを設定します.
	 * @param item 項目を設定します.
	 * @return String 制約のSQLが返されます. 制約でない場合はnullが返されます.
	 */
	public static final String getColumnType(int[] mode, Table t, String item) {
		if(eq(Table.COLUMN_NOT_NULL, item) || eq(Table.COLUMN_NOT_NULL2, item)) {
			mode[0] = 1;
			return t.notNullName();
		} else if(eq(Table.COLUMN_UNIQUE, item)) {
			mode[0] = 2;
			return t.uniqueName();
		}
		return null;
	}

	/**
	 * インデックス指定かチェック.
	 * 
	 * @param item 項目を設定します.
	 * @return boolean [true]の場合、インデックス指定です.
	 */
	public static final boolean isIndex(String item) {
		return eq(Table.COLUMN_INDEX, item);
	}

	/**
	 * キー指定かチェック.
	 * 
	 * @param item 項目を設定します.
	 * @return boolean [true]の場合、キー指定です.
	 */
	public static final boolean isKey(String item) {
		return eq(Table.COLUMN_KEY, item);
	}

	// 前後の空白と大文字小文字を無視して比較.
	private static final boolean eq(String name, String item) {
		return item != null && name.equalsIgnoreCase(item.trim());
	}
}
