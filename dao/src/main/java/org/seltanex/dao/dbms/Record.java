package org.seltanex.dao.dbms;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.seltanex.dao.dbms.kind.SupportKind;

/**
 * A unit of work over one JDBC connection. In BaseRecord, commit and rollback close every
 * statement, so ResultSets returned before them can no longer be read. Any query or update marks
 * work as pending, and close rolls that work back before closing the connection. Prepared
 * statements are cached by their trimmed SQL text. Parameters are given in order: element 0 of the
 * array or list binds to placeholder 1.
 */
public interface Record {
	/**
	 * クローズ.
	 */
	public void close();

	/**
	 * コネクションオブジェクトを取得.
	 * 
	 * @return Connection コネクションオブジェクトが取得されます.
	 */
	public Connection getConnection();

	/**
	 * コミット処理.
	 * 
	 * @return boolean [true]の場合、コミット成功を示します.
	 * @exception Exception 例外.
	 */
	public boolean commit() throws Exception;

	/**
	 * ロールバック処理.
	 * 
	 * @return boolean [true]の場合、ロールバック成功を示します.
	 * @exception Exception 例外.
	 */
	public boolean rollback() throws Exception;

	/**
	 * stateオブジェクトをクリア.
	 * 
	 */
	public void clearStatements();

	/**
	 * メタカラムを取得.
	 * 
	 * @param table テーブル名を設定します.
	 * @return MetaColumn メタカラム情報が返されます.
	 * @exception Exception 例外.
	 * 
	 */
	public MetaColumn getMetaColumn(String table) throws Exception;

	/**
	 * このコネクションの使用状態をチェック.
	 * 
	 * @return boolean [true]の場合使用されます.
	 */
	public boolean isUse();

	/**
	 * selectを実行.
	 * 
	 * @param sql 実行するselect文を設定します.
	 * @return ResultSet 実行したselect文が返されます.
	 * @exception Exception 例外.
	 */
	public ResultSet executeQuery(String sql) throws Exception;

	/**
	 * updateを実行.
	 * 
	 * @param sql 実行するupdate文を設定します.
	 * @return [int] 結果値が返されます.
	 * @exception Exception 例外.
	 */
	public int executeUpdate(String sql) throws Exception;

	/**
	 * ＰＲＥＰＡＲＥＤＳＱＬを使用したselect実行.
	 * 
	 * @param sql    select文を設定します.
	 * @param params sql引数を設定します.
	 * @return ResultSet 問い合わせ結果が返されます.
	 * @exception Exception 例外.
	 */
	public ResultSet executeQuery(String sql, ArrayList<Object> params) throws Exception;

	/**
	 * ＰＲＥＰＡＲＥＤＳＱＬを使用したselect実行.
	 * 
	 * @param sql    select文を設定します.
	 * @param params sql引数を設定します.
	 * @return ResultSet 問い合わせ結果が返されます.
	 * @exception Exception 例外.
	 */
	public ResultSet executeQuery(String sql, Object[] params) throws Exception;

	/**
	 * ＰＲＥＰＡＲＥＤＳＱＬを使用したupdate実行.
	 * 
	 * @param sql    update文を設定します.
	 * @param params sql引数を設定します.
	 * @return [int] 結果値が返されます.
	 * @exception Exception 例外.
	 */
	public int executeUpdate(String sql, ArrayList<Object> params) throws Exception;

	/**
	 * ＰＲＥＰＡＲＥＤＳＱＬを使用したupdate実行.
	 * 
	 * @param sql    update文を設定します.
	 * @param params sql引数を設定します.
	 * @return [int] 結果値が返されます.
	 * @exception Exception 例外.
	 */
	public int executeUpdate(String sql, Object[] params) throws Exception;

	/**
	 * サポートしているDBMSの種類を取得.
	 * 
	 * @return SupportKind サポートしている種類を取得.
	 */
	public SupportKind getSupportKind();

	/**
	 * シーケンス機能が存在するかチェック.
	 * 
	 * @return boolean シーケンスIDの自動作成を行う場合は[true]が返されます.
	 */
	public boolean isSequence();

	/**
	 * デバッグ情報が存在するかチェック.
	 * 
	 * @return boolean デバッグ情報を出力する場合は[true]が返されます.
	 */
	public boolean isDebug();

}
