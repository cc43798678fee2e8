package org.seltanex.dao.dbms.kind;

import org.seltanex.dao.dbms.DbUtil;

/**
 * HSqlDb.
 */
public class KindByHSql extends SupportKind {
	public KindByHSql() {
	}
	
	/**
	 * booleanを持つかの判別.
	 * 
	 * @return boolean setBooleanのJDBCの値設定による場合は、正常にTrue/Falseが認識されるか.
	 */
	public boolean isBoolean() {
		return true;
	}

	/**
	 * アダプター名の取得.
	 * 
	 * @return String アダプター名が返されます.
	 */
	public String getAdapter() {
		return "hsqldb";
	}

	/**
	 * 挿入したId値を返す為のSQLを取得.
	 * 
	 * @return. 対応するデータベースに応じたSQLが返されます.
	 */
	public String getInsertIdBySQL() {
		// Same last-identity call as H2. getSequenceId below filters SYSTEM_TABLES down to its own
		// single row so that NEXT VALUE yields exactly one value.
		return "CALL IDENTITY()";
	}
	
	/**
	 * シーケンスのSQL文を取得.
	 * 
	 * @param model model 対象のID管理対象のモデル名.
	 * @return String ID値を取得するSQL文が返されます.
	 */
	public String getSequenceId(String model) {
		// システムテーブルの1行を対象にシーケンス値を取得.
		return "SELECT NEXT VALUE FOR " + 
			DbUtil.convertJavaNameByDBName(model) + SEQ_NAME + 
			" FROM INFORMATION_SCHEMA.SYSTEM_TABLES " +
			"WHERE table_name = 'SYSTEM_TABLES'";
	}
	
}
