/*
 * Wraps one JDBC connection to run plain and parameterized SQL while tracking whether any
 * statement has run since the last commit or rollback. Plain SQL shares one lazily created
 * Statement. Parameterized SQL reuses PreparedStatements cached by their trimmed SQL text, with
 * each value bound by its Java type in putOneParam. Each execute call marks work as pending, and
 * commit and rollback clear that mark and close every cached statement. close rolls back pending
 * work before closing the connection.
 */
package org.seltanex.dao.dbms;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.seltanex.dao.dbms.kind.SupportKind;

/**
 * 基本レコード.
 */
public class BaseRecord implements Record {
	private static final Log LOG = LogFactory.getLog(BaseRecord.class);

	// ＤＢＭＳ種類.
	private SupportKind kind = null;
	/**
	 * Copied from kind.isBoolean() in the constructor; when false, putOneParam binds Boolean
	 * values as the strings "1" and "0".
	 */
	private boolean supportBoolean = false;

	// コネクションオブジェクト.
	private Connection connection = null;

	// コミット・ロールバック.
	private boolean commitRollbackFlag = true;

	// シーケンス生成可能かチェック.
	private boolean sequence = false;

	// statementオブジェクト.
	private Statement statement = null;

	// PreparedStatementオブジェクト.
	private HashMap<String, PreparedStatement> pman = null;

	// デバッグフラグ.
	private boolean debug = false;

	/**
	 * コンストラクタ.
	 */
	private BaseRecord() {
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param kind       DBMS種類を設定します.
	 * @param debug      デバッグを出力する場合は[true]を設定します.
	 * @param connection コネクションオブジェクトを設定します.
	 * @throws Exception
	 */
	public BaseRecord(SupportKind kind, boolean debug, Connection connection) throws Exception {
		// kind must also be non-null, since isBoolean and getSequenceId are called on it next.
		if (connection == null) {
			throw new IllegalArgumentException("コネクションオブジェクトは存在しません");
		}
		this.kind = kind;
		this.debug = debug;
		this.supportBoolean = kind.isBoolean();
		// Sequence support is taken from asking kind for an id with a null argument; any non-null
		// result marks it available.
		this.sequence = (kind.getSequenceId(null) != null);
		this.connection = connection;
	}

	/**
	 * finalize.
	 */
	@Override
	protected void finalize() throws Exception {
		// If the object is finalized while still open, close rolls back pending work and releases
		// the connection.
		close();
	}

	/**
	 * クローズ.
	 */
	public void close() {
		// A false flag means a statement ran since the last commit or rollback, so that work is
		// rolled back before the connection is closed.
		if (commitRollbackFlag == false && connection != null) {
			try {
				connection.rollback();
			} catch (Exception e) {
			}
		}
		if (connection != null) {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		// Errors from rollback and close are swallowed so the remaining cleanup still runs and
		// every field is reset.
		clearStatements();
		commitRollbackFlag = true;
		// With the connection null, every execute method now throws IOException.
		connection = null;
		statement = null;
		pman = null;
	}

	/**
	 * コネクションオブジェクトを取得.
	 * 
	 * @return Connection コネクションオブジェクトが取得されます.
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * コミット処理.
	 * 
	 * @return boolean [true]の場合、コミット成功を示します.
	 * @exception Exception 例外.
	 */
	public boolean commit() throws Exception {

		if (connection != null) {
			if (debug == true && LOG.isDebugEnabled()) {
				LOG.debug("# sql:commit");
			}
			// With no work run since the last commit or rollback, the connection is rolled back
			// instead and false is returned; for example, executeUpdate then commit returns true,
			// and a second commit returns false.
			if (commitRollbackFlag == false) {
				connection.commit();
				commitRollbackFlag = true;
				// Statements are cleared on every path, so later calls prepare fresh ones and
				// result sets from earlier queries are closed with them.
				clearStatements();
				return true;
			}
			connection.rollback();
			commitRollbackFlag = true;
			clearStatements();
		} else {
			clearStatements();
		}
		return false;
	}

	/**
	 * ロールバック処理.
	 * 
	 * @return boolean [true]の場合、ロールバック成功を示します.
	 * @exception Exception 例外.
	 */
	public boolean rollback() throws Exception {

		if (connection != null) {
			if (debug == true && LOG.isDebugEnabled()) {
				LOG.debug("# sql:rollback");
			}
			// Returns true whenever a connection exists, whether or not any work was pending.
			connection.rollback();
			commitRollbackFlag = true;
			clearStatements();
			return true;
		} else {
			clearStatements();
		}
		return false;
	}

	/**
	 * stateオブジェクトをクリア.
	 * 
	 */
	public synchronized void clearStatements() {
		if (statement != null) {
			try {
				statement.close();
			} catch (Exception e) {
			}
			statement = null;
		}

		if (pman != null) {
			// Keys are copied to an array before the loop, and each close error is ignored so one
			// failure does not stop the rest; the map is then emptied but kept for reuse.
			Object[] objs = pman.keySet().toArray();
			if (objs != null && objs.length > 0) {
				int len = objs.length;
				PreparedStatement ps;
				for (int i = 0; i < len; i++) {
					ps = pman.get(objs[i]);
					if (ps != null) {
						try {
							ps.close();
						} catch (Exception e) {
						}
					}
					ps = null;
				}
			}
			pman.clear();
		}
	}

	/**
	 * メタカラムを取得.
	 * 
	 * @param table テーブル名を設定します.
	 * @return MetaColumn メタカラム情報が返されます.
	 * @exception Exception 例外.
	 * 
	 */
	public MetaColumn getMetaColumn(String table) throws Exception {

		ResultSet r = null;
		try {

			// Only the column metadata of the result is kept; unlike executeQuery, this does not
			// mark work as pending.
			r = getStatement().executeQuery(new StringBuilder("select * from ").append(table).toString());
			ResultSetMetaData meta = r.getMetaData();
			MetaColumn ret = new MetaColumn(table, meta);
			r.close();
			r = null;
			return ret;

		} finally {
			// Closes the result set only when an exception left it open, since the success path
			// has already closed and nulled it.
			if (r != null) {
				try {
					r.close();
				} catch (Exception e) {
				}
			}
			r = null;
		}
	}

	/**
	 * このコネクションの使用状態をチェック.
	 * 
	 * @return boolean [true]の場合使用されます.
	 */
	public boolean isUse() {
		boolean ret = false;
		try {
			// A missing or closed connection, or an exception from isClosed, counts as not in use.
			ret = (connection != null && connection.isClosed() == false);
		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}

	/**
	 * selectを実行.
	 * 
	 * @param sql 実行するselect文を設定します.
	 * @return ResultSet 実行したselect文が返されます.
	 * @exception Exception 例外.
	 */
	public ResultSet executeQuery(String sql) throws Exception {
		if (connection == null) {
			throw new IOException("コネクション情報は存在しません");
		}
		if (debug == true && LOG.isDebugEnabled()) {
			LOG.debug(new StringBuilder("# sql:").append(sql).toString());
		}
		long time = System.currentTimeMillis();
		// The result comes from the shared Statement, so it is closed when clearStatements closes
		// that Statement through commit, rollback or close.
		ResultSet ret = getStatement().executeQuery(sql);
		if (debug == true && LOG.isDebugEnabled()) {
			LOG.debug(new StringBuilder("# sql:").append(sql).append("[").append(System.currentTimeMillis() - time)
					.append("ms]").toString());
		}
		// Set even for a select, so a later close rolls back and a later commit really commits.
		commitRollbackFlag = false;
		return ret;
	}

	/**
	 * updateを実行.
	 * 
	 * @param sql 実行するupdate文を設定します.
	 * @return [int] 結果値が返されます.
	 * @exception Exception 例外.
	 */
	public int executeUpdate(String sql) throws Exception {

		if (connection == null) {
			throw new IOException("コネクション情報は存在しません");
		}

		if (debug == true && LOG.isDebugEnabled()) {
			LOG.debug(new StringBuilder("# sql:").append(sql).toString());
		}

		long time = System.currentTimeMillis();
		int ret = getStatement().executeUpdate(sql);
		if (debug == true && LOG.isDebugEnabled()) {
			LOG.debug(new StringBuilder("# sql:").append(sql).append("[").append(System.currentTimeMillis() - time)
					.append("ms]").toString());
		}
		commitRollbackFlag = false;
		return ret;
	}

	/**
	 * Statementを取得
	 * 
	 * @return Statement Statementオブジェクトが返されます.
	 * @exception Exception 例外.
	 */
	private synchronized Statement getStatement() throws Exception {
		if (statement == null) {
			// Created once and reused until clearStatements sets it back to null.
			statement = connection.createStatement();
		}
		return statement;
	}

	/**
	 * ＰＲＥＰＡＲＥＤＳＱＬを使用したselect実行.
	 * 
	 * @param sql    select文を設定します.
	 * @param params sql引数を設定します.
	 * @return ResultSet 問い合わせ結果が返されます.
	 * @exception Exception 例外.
	 */
	public ResultSet executeQuery(String sql, ArrayList<Object> params) throws Exception {
		Object[] o = null;
		// A null or empty list becomes a null array, which putParams treats as no parameters.
		if (params != null && params.size() > 0) {
			int len = params.size();
			o = new Object[len];
			for (int i = 0; i < len; i++) {
				o[i] = params.get(i);
			}
		}
		return executeQuery(sql, o);
	}

	/**
	 * ＰＲＥＰＡＲＥＤＳＱＬを使用したselect実行.
	 * 
	 * @param sql    select文を設定します.
	 * @param params sql引数を設定します.
	 * @return ResultSet 問い合わせ結果が返されます.
	 * @exception Exception 例外.
	 */
	public ResultSet executeQuery(String sql, Object[] params) throws Exception {

		if (connection == null) {
			throw new IOException("コネクション情報は存在しません");
		}

		// The trimmed text is used both to run and as the cache key; null or blank SQL throws
		// IllegalArgumentException after the connection check.
		if (sql != null && (sql = sql.trim()).length() > 0) {
			if (debug == true && LOG.isDebugEnabled()) {
				LOG.debug(new StringBuilder("# sql:").append(sql).toString());
			}

			long time = System.currentTimeMillis();
			// true requests a scroll-insensitive, read-only statement.
			PreparedStatement pre = getPreparedStatement(true, sql);

			// 引数を設定.
			putParams(supportBoolean, pre, params);

			// クエリー.
			ResultSet ret = pre.executeQuery();
			commitRollbackFlag = false;
			if (debug == true && LOG.isDebugEnabled()) {
				LOG.debug(new StringBuilder("# sql:").append(sql).append("[").append(System.currentTimeMillis() - time)
						.append("ms]").toString());
			}
			return ret;
		}
		throw new IllegalArgumentException("引数は不正です");
	}

	/**
	 * ＰＲＥＰＡＲＥＤＳＱＬを使用したupdate実行.
	 * 
	 * @param sql    update文を設定します.
	 * @param params sql引数を設定します.
	 * @return [int] 結果値が返されます.
	 * @exception Exception 例外.
	 */
	public int executeUpdate(String sql, ArrayList<Object> params) throws Exception {
		Object[] o = null;
		if (params != null && params.size() > 0) {
			int len = params.size();
			o = new Object[len];
			for (int i = 0; i < len; i++) {
				o[i] = params.get(i);
			}
		}
		return executeUpdate(sql, o);
	}

	/**
	 * ＰＲＥＰＡＲＥＤＳＱＬを使用したupdate実行.
	 * 
	 * @param sql    update文を設定します.
	 * @param params sql引数を設定します.
	 * @return [int] 結果値が返されます.
	 * @exception Exception 例外.
	 */
	public int executeUpdate(String sql, Object[] params) throws Exception {

		if (connection == null) {
			throw new IOException("コネクション情報は存在しません");
		}

		if (sql != null && (sql = sql.trim()).length() > 0) {
			if (debug == true && LOG.isDebugEnabled()) {
				LOG.debug(new StringBuilder("# sql:").append(sql).toString());
			}

			long time = System.currentTimeMillis();
			// false prepares the statement with the driver defaults.
			PreparedStatement pre = getPreparedStatement(false, sql);

			// 引数を設定.
			putParams(supportBoolean, pre, params);

			// SQL実行.
			int ret = pre.executeUpdate();
			commitRollbackFlag = false;
			if (debug == true && LOG.isDebugEnabled()) {
				LOG.debug(new StringBuilder("# sql:").append(sql).append("[").append(System.currentTimeMillis() - time)
						.append("ms]").toString());
			}
			return ret;
		}
		throw new IllegalArgumentException("引数は不正です");
	}

	/**
	 * prepared取得.
	 * 
	 * @param readOnly [true]の場合、読み込み専用で作成します.
	 * @param sql      sql文を設定します.
	 * @return PreparedStatement PreparedStatementオブジェクトが返されます.
	 * @exception Exception 例外.
	 */
	private synchronized PreparedStatement getPreparedStatement(boolean readOnly, String sql) throws Exception {
		// Returns null when the SQL is blank or the connection is null. The cache key is the SQL
		// text alone, so a query and an update with the same text share whichever statement was
		// prepared first.
		if (sql != null && (sql = sql.trim()).length() > 0 && connection != null) {
			PreparedStatement ret;
			// On the first call the map is created and the lookup is skipped.
			if (pman == null) {
				pman = new HashMap<String, PreparedStatement>();
			} else {
				ret = pman.get(sql);
				if (ret != null) {
					return ret;
				}
			}
			if (readOnly) {
				ret = connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			} else {
				ret = connection.prepareStatement(sql);
			}
			pman.put(sql, ret);
			return ret;
		}
		return null;
	}

	/**
	 * サポートしているDBMSの種類を取得.
	 * 
	 * @return SupportKind サポートしている種類を取得.
	 */
	public SupportKind getSupportKind() {
		return kind;
	}

	/**
	 * シーケンス機能が存在するかチェック.
	 * 
	 * @return boolean シーケンスIDの自動作成を行う場合は[true]が返されます.
	 */
	public boolean isSequence() {
		return sequence;
	}

	/**
	 * デバッグ情報が存在するかチェック.
	 * 
	 * @return boolean デバッグ情報を出力する場合は[true]が返されます.
	 */
	public boolean isDebug() {
		return debug;
	}

	/**
	 * パラメータを設定.
	 * 
	 * @param supportBoolean boolean型をサポートしている場合は[true]を設定します.
	 * @param pre            PreparedStatementオブジェクトを設定します.
	 * @param params         パラメータ群を設定します.
	 * @exception Exception 例外.
	 */
	private static final void putParams(boolean supportBoolean, PreparedStatement pre, Object[] params)
			throws Exception {
		// Array index i is bound to JDBC position i + 1. A null or empty array binds nothing, so a
		// reused cached statement keeps the values bound by its earlier call.
		if (params != null && params.length > 0) {
			int len = params.length;
			for (int i = 0; i < len; i++) {
				putOneParam(supportBoolean, i, pre, params[i]);
			}
		}
	}

	/**
	 * １つのパラメータを設定.
	 * 
	 * @param supportBoolean boolean型をサポートしている場合は[true]を設定します.
	 * @param no             パラメータ位置(0から)を設定します.
	 * @param pre            PreparedStatementオブジェクトを設定します.
	 * @param one            パラメータを設定します.
	 * @exception Exception 例外.
	 */
	private static final void putOneParam(boolean supportBoolean, int no, PreparedStatement pre, Object one)
			throws Exception {
		// A null value is bound through setObject without a SQL type.
		if (one == null) {
			pre.setObject(no + 1, null);
		} else if (one instanceof Boolean) {
			boolean b = (Boolean) one;
			// boolean型非サポートの場合は文字列の"1"/"0"で設定.
			if (!supportBoolean) {
				// For example, Boolean.TRUE with supportBoolean false is bound as
				// setString(position, "1").
				if (b) {
					pre.setString(no + 1, "1");
				} else {
					pre.setString(no + 1, "0");
				}
			} else {
				pre.setBoolean(no + 1, b);
			}
		} else if (one instanceof String) {
			pre.setString(no + 1, (String) one);
		} else if (one instanceof Integer) {
			pre.setInt(no + 1, (Integer) one);
		} else if (one instanceof Long) {
			pre.setLong(no + 1, (Long) one);
		} else if (one instanceof Float) {
			pre.setFloat(no + 1, (Float) one);
		} else if (one instanceof Double) {
			pre.setDouble(no + 1, (Double) one);
		} else if (one instanceof Date) {
			// Timestamp, Time and java.sql.Date all extend java.util.Date, so they are tested here
			// first, each using its own setter.
			if (one instanceof Timestamp) {
				pre.setTimestamp(no + 1, (Timestamp) one);
			} else if (one instanceof Time) {
				pre.setTime(no + 1, (Time) one);
			} else if (one instanceof java.sql.Date) {
				pre.setDate(no + 1, (java.sql.Date) one);
			} else {
				// A plain Date keeps its millisecond value; for example, new Date(0) is bound as
				// new Timestamp(0).
				pre.setTimestamp(no + 1, new Timestamp(((Date) one).getTime()));
			}
		} else {
			// Any other type apart from byte[] throws; for example, a BigDecimal at index 2 is
			// reported as parameter [3].
			if (!(one instanceof byte[])) {
				throw new IllegalArgumentException(new StringBuilder("指定パラメータ[").append(no + 1)
						.append("]の条件はオブジェクトが一致しません:").append(one.getClass().getName()).toString());
			}
			// A byte array is bound as a blob read from an in-memory stream.
			pre.setBlob(no + 1, new ByteArrayInputStream((byte[]) one));
		}
	}

}
