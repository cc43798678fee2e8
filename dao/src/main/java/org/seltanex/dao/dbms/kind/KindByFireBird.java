package org.seltanex.dao.dbms.kind;

import org.seltanex.dao.dbms.DbUtil;

/**
 * FireBird.
 */
public class KindByFireBird extends SupportKind {
	public KindByFireBird() {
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
		return "firebirdsql";
	}

	/**
	 * シーケンスのSQL文を取得.
	 * 
	 * @param model model 対象のID管理対象のモデル名.
	 * @return String ID値を取得するSQL文が返されます.
	 */
	public String getSequenceId(String model) {
		// Steps the generator by 1, named as DbUtil.convertJavaNameByDBName(model) plus SEQ_NAME.
		// RDB$DATABASE has exactly one row, so exactly one value comes back.
		return "select gen_id(" + DbUtil.convertJavaNameByDBName(model) +
			SEQ_NAME + ", 1 ) from RDB$DATABASE";
	}
	
}
