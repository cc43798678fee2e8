package org.seltanex.dao.dbms.kind;

import org.seltanex.dao.dbms.DbUtil;

/**
 * H2.
 */
public class KindByH2 extends SupportKind {
	public KindByH2() {
	}
	
	/**
	 * booleanを持つかの判別.
	 * 
	 * @return boolean setBooleanのJDBCの値設定による場合は、正常にTrue/Falseが認識されるか.
	 */
	public boolean isBoolean() {
		// trueを返す.
		return true;
	}

	/**
	 * アダプター名の取得.
	 * 
	 * @return String アダプター名が返されます.
	 */
	public String getAdapter() {
		return "h2";
	}

	/**
	 * 挿入したId値を返す為のSQLを取得.
	 * 
	 * @return. 対応するデータベースに応じたSQLが返されます.
	 */
	public String getInsertIdBySQL() {
		// Returns the identity generated last on this connection, so it must run on the connection
		// that did the insert.
		return "CALL IDENTITY()";
	}
	
	/**
	 * シーケンスのSQL文を取得.
	 * 
	 * @param model model 対象のID管理対象のモデル名.
	 * @return String ID値を取得するSQL文が返されます.
	 */
	public String getSequenceId(String model) {
		// The sequence name is the converted model name plus SEQ_NAME; a converted name of user
		// gives CALL NEXTVAL('user_id_seq').
		return "CALL NEXTVAL('" + 
			DbUtil.convertJavaNameByDBName(model) + SEQ_NAME + "')";
	}
	
}
