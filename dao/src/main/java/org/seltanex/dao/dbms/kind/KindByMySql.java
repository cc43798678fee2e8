package org.seltanex.dao.dbms.kind;

/**
 * MySQL.
 */
public class KindByMySql extends SupportKind {
	public KindByMySql() {
	}
	
	/**
	 * booleanを持つかの判別.
	 * 
	 * @return boolean setBooleanのJDBCの値設定による場合は、正常にTrue/Falseが認識されるか.
	 */
	public boolean isBoolean() {
		return false;
	}

	/**
	 * アダプター名の取得.
	 * 
	 * @return String アダプター名が返されます.
	 */
	public String getAdapter() {
		return "mysql";
	}

	/**
	 * 挿入したId値を返す為のSQLを取得.
	 * 
	 * @return. 対応するデータベースに応じたSQLが返されます.
	 */
	public String getInsertIdBySQL() {
		// LAST_INSERT_ID() is kept per connection, so it must run on the same connection as the
		// insert.
		return "SELECT LAST_INSERT_ID()";
	}
	
}
