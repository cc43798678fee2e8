package org.seltanex.dao.dbms.kind;

import org.seltanex.dao.dbms.DbUtil;

/**
 * Postgres.
 */
public class KindByPostgre extends SupportKind {
	public KindByPostgre() {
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
		return "postgresql";
	}
	
	/**
	 * シーケンスのSQL文を取得.
	 * 
	 * @param model model 対象のID管理対象のモデル名.
	 * @return String ID値を取得するSQL文が返されます.
	 */
	public String getSequenceId(String model) {
		// Unlike the base class, which returns null, a null model gives the non-SQL text support
		// rather than a statement.
		if(model == null) {
			return "support";
		}
		return "select nextval ('" + 
			DbUtil.convertJavaNameByDBName(model) + 
			SEQ_NAME + "')";
	}
	
}
