package org.seltanex.dao.dbms.kind;

/**
 * Derby(Apache derby).
 */
public class KindByDerby extends SupportKind {
	public KindByDerby() {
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
		return "derby";
	}
	
	/**
	 * 挿入したId値を返す為のSQLを取得.
	 * 
	 * @return. 対応するデータベースに応じたSQLが返されます.
	 */
	public String getInsertIdBySQL() {
		// Derby reads the last identity generated on this connection with a VALUES clause, not a
		// SELECT.
		return "values IDENTITY_VAL_LOCAL()";
	}
	
}
