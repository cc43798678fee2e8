/*
 * Wraps one pooled entry as a java.sql.Connection that OnePoolManager.getConnection hands to
 * callers. The constructor accepts only an entry that is idle and opens successfully, then keeps
 * the entry and its lock object. Most methods forward straight to the entry's current driver
 * connection. Commit and the rollbacks run under the entry's lock and then call commitRollbackON
 * on it. Close returns the entry through PoolConnection.close at most once, and the finalizer
 * calls close as a fallback.
 */
package org.seltanex.dao.dbms.pool;

import java.io.IOException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * JDBCのConnectionProxy
 */
class ConnectionImple implements Connection {
	/**
	 * The pooled entry this proxy works on; every forwarded call reaches the database through its
	 * getConnection.
	 */
	private PoolConnection connect = null;

	/**
	 * The entry's own lock object, the same one OnePoolManager locks while it checks whether an
	 * entry is in use.
	 */
	private Object sync = null;

	// クローズ済みの場合はtrue.
	private boolean closed = false;

	@SuppressWarnings("unused")
	private ConnectionImple() {
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param conn
	 *            Connectionが踏み込まれます. このConnectionが空の場合や使用中の場合は、IllegalArgumentExceptionを発生させます.
	 * @exception IllegalArgumentException
	 *                例外.
	 * @exception IOException
	 *                Connectionの接続が確立されない場合.
	 *
	 */
	public ConnectionImple(PoolConnection conn)
			throws IllegalArgumentException, IOException {
		// ConnectionのNullチェック.
		if (conn == null || conn.isUse()) {
			// An entry already in use is refused, so two proxies are not handed the same busy
			// entry.
			throw new IllegalArgumentException("引数は不正です");
		} else if (!conn.open()) {
			// When open fails, the message names the check SQL if one is set, since a failing
			// check query is one of the causes the message reports.
			if(conn.getCheckSQL() == null) {
				throw new IOException("指定コネクションは接続が確立していません");
			}
			throw new IOException("指定コネクションは接続が確立していないか、チェック用SQL["
				+ conn.getCheckSQL() + "]が不正なので利用できません");
		}
		connect = conn;

		// Kept so that commit and rollback lock the same object the pool locks for this entry.
		sync = conn.getSync();
	}

	// ファイナライズ.
	protected final void finalize() throws Exception {
		// Any exception from close is ignored here so the finalizer always goes on to clear both
		// references.
		try {
			this.close();
		} catch (Exception e) {
		}
		this.connect = null;
		this.sync = null;
	}

	/**
	 * This and the other plain forwarding methods call connect.getConnection() on every call
	 * instead of caching the driver connection, so each call uses whatever connection the entry
	 * holds at that moment, and any SQLException from the entry reaches the caller.
	 */
	public Statement createStatement() throws SQLException {
		return connect.getConnection().createStatement();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return connect.getConnection().prepareStatement(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		return connect.getConnection().prepareCall(sql);
	}

	public String nativeSQL(String sql) throws SQLException {
		return connect.getConnection().nativeSQL(sql);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		connect.getConnection().setAutoCommit(autoCommit);
	}

	public boolean getAutoCommit() throws SQLException {
		return connect.getConnection().getAutoCommit();
	}

	// コミット.
	public void commit() throws SQLException {
		try {
			// The commit and commitRollbackON run as one step under the entry's lock, so the
			// pool's scan, which takes the same lock, sees either both done or neither.
			synchronized (sync) {
				connect.getConnection().commit();
				connect.commitRollbackON();
			}
		} catch (SQLException se) {
			throw se;
		} catch (Exception e) {
			// Failures that are not SQLExceptions are turned into an SQLException that keeps only
			// the message, to match the declared throws clause.
			throw new SQLException(e.getMessage());
		}
	}

	// ロールバック.
	public void rollback() throws SQLException {
		try {
			// Same locked pairing as commit: the driver rollback is followed by commitRollbackON
			// before the lock is released.
			synchronized (sync) {
				connect.getConnection().rollback();
				connect.commitRollbackON();
			}
		} catch (SQLException se) {
			throw se;
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
	}

	// 閉じる.
	public void close() throws SQLException {
		// Goes through PoolConnection.close and does not call close on the driver connection
		// itself. Only the first call releases the entry, so a later close or the finalizer
		// cannot release it again while another user holds it.
		if (closed == false) {
			// The flag is set before connect.close() runs, so if that call throws, a second close
			// or the finalizer still does nothing.
			closed = true;
			connect.close();
		}
	}

	// 閉じているかチェック.
	public boolean isClosed() throws SQLException {
		// Answers from the entry's isCuttingConnection, not from the closed flag, so calling close
		// on this proxy does not by itself change the result.
		return connect.isCuttingConnection();
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return connect.getConnection().getMetaData();
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		connect.getConnection().setReadOnly(readOnly);
	}

	public boolean isReadOnly() throws SQLException {
		return connect.getConnection().isReadOnly();
	}

	public void setCatalog(String catalog) throws SQLException {
		connect.getConnection().setCatalog(catalog);
	}

	public String getCatalog() throws SQLException {
		return connect.getConnection().getCatalog();
	}

	public void setTransactionIsolation(int level) throws SQLException {
		connect.getConnection().setTransactionIsolation(level);
	}

	public int getTransactionIsolation() throws SQLException {
		return connect.getConnection().getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		return connect.getConnection().getWarnings();
	}

	public void clearWarnings() throws SQLException {
		connect.getConnection().clearWarnings();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return connect.getConnection().createStatement(resultSetType,
				resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		return connect.getConnection().prepareStatement(sql, resultSetType,
				resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		return connect.getConnection().prepareCall(sql, resultSetType,
				resultSetConcurrency);
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return connect.getConnection().getTypeMap();
	}

	public void setTypeMap(Map<String, Class<?>> map)
			throws SQLException {
		connect.getConnection().setTypeMap(map);
	}

	public void setHoldability(int holdability) throws SQLException {
		connect.getConnection().setHoldability(holdability);
	}

	public int getHoldability() throws SQLException {
		return connect.getConnection().getHoldability();
	}

	public Savepoint setSavepoint() throws SQLException {
		return connect.getConnection().setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return connect.getConnection().setSavepoint(name);
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		try {
			// Rolling back to a savepoint takes the same lock and also calls commitRollbackON, as
			// a full rollback does.
			synchronized (sync) {
				connect.getConnection().rollback(savepoint);
				connect.commitRollbackON();
			}
		} catch (SQLException se) {
			throw se;
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		// Unlike the rollback methods, releasing a savepoint is forwarded without the lock and
		// without commitRollbackON.
		connect.getConnection().releaseSavepoint(savepoint);
	}

	public Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return connect.getConnection().createStatement(resultSetType,
				resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return connect.getConnection().prepareStatement(sql, resultSetType,
				resultSetConcurrency, resultSetHoldability);
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return connect.getConnection().prepareCall(sql, resultSetType,
				resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
		return connect.getConnection().prepareStatement(sql, autoGeneratedKeys);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
		return connect.getConnection().prepareStatement(sql, columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
		return connect.getConnection().prepareStatement(sql, columnNames);
	}

	public Clob createClob() throws SQLException {
		return connect.getConnection().createClob();
	}

	public Blob createBlob() throws SQLException {
		return connect.getConnection().createBlob();
	}

	public NClob createNClob() throws SQLException {
		return connect.getConnection().createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return connect.getConnection().createSQLXML();
	}

	public boolean isValid(int timeout) throws SQLException {
		return connect.getConnection().isValid(timeout);
	}

	public void setClientInfo(String name, String value)
			throws SQLClientInfoException {
		Connection conn = null;
		// setClientInfo may only throw SQLClientInfoException, so an SQLException from fetching
		// the driver connection cannot be passed on, and the method returns without setting
		// anything.
		try {
			conn = connect.getConnection();
		} catch (SQLException se) {
			return;
		}
		conn.setClientInfo(name, value);
	}

	public void setClientInfo(Properties properties)
			throws SQLClientInfoException {
		Connection conn = null;
		try {
			// Same handling as the single-value form: when no driver connection is obtained, the
			// properties are not applied.
			conn = connect.getConnection();
		} catch (SQLException se) {
			return;
		}
		conn.setClientInfo(properties);
	}

	public String getClientInfo(String name) throws SQLException {
		return connect.getConnection().getClientInfo(name);
	}

	public Properties getClientInfo() throws SQLException {
		return connect.getConnection().getClientInfo();
	}

	public Array createArrayOf(String typeName, Object[] elements)
			throws SQLException {
		return connect.getConnection().createArrayOf(typeName, elements);
	}

	public Struct createStruct(String typeName, Object[] attributes)
			throws SQLException {
		return connect.getConnection().createStruct(typeName, attributes);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Unwrapping is answered by the driver connection, so unwrap and isWrapperFor describe the
		// driver object, not this proxy.
		return connect.getConnection().unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return connect.getConnection().isWrapperFor(iface);
	}

	public void setSchema(String schema) throws SQLException {
		connect.getConnection().setSchema(schema);
	}

	public String getSchema() throws SQLException {
		return connect.getConnection().getSchema();
	}

	public void abort(Executor executor) throws SQLException {
		// abort is forwarded to the driver connection and does not call close on this proxy, so
		// the closed flag stays false.
		connect.getConnection().abort(executor);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds)
			throws SQLException {
		connect.getConnection().setNetworkTimeout(executor, milliseconds);
	}

	public int getNetworkTimeout() throws SQLException {
		return connect.getConnection().getNetworkTimeout();
	}

}
