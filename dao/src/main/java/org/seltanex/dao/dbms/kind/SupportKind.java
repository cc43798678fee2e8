package org.seltanex.dao.dbms.kind;

/**
 * 各データベース別の差異吸収クラスのサポートクラス.
 * 
 */
public abstract class SupportKind {
	// シーケンス名対象名.
	public static final String SEQ_NAME = "_id_seq";

	/**
	 * アダプター名の取得.
	 * 
	 * @return String アダプター名が返されます.
	 */
	public abstract String getAdapter();
	
	/**
	 * booleanを持つかの判別.
	 * 
	 * @return boolean setBooleanのJDBCの値設定による場合は、
	 *         正常にTrue/Falseが認識されるか.
	 */
	public abstract boolean isBoolean();
	
	/**
	 * 挿入したId値を返す為のSQLを取得.
	 * 
	 * @return String 対応するデータベースに応じたSQLが返されます.
	 *         未対応などの場合はnullが返されます.
	 */
	public String getInsertIdBySQL() {
		// Null means this kind has no last-insert-id query. Derby, H2, HSql and MySql override it.
		return null;
	}
	
	/**
	 * シーケンスのSQL文を取得.
	 * 
	 * @param model model 対象のID管理対象のモデル名.
	 * @return String ID値を取得するSQL文が返されます.
	 */
	public String getSequenceId(String model) {
		// Null means there is no sequence SQL. FireBird, H2, HSql and Postgre override it.
		return null;
	}
	
}
