/*
 * Maps table rows to Map<String, Object> models by building SQL text for save, update, delete,
 * find and count, and running it through ExecutionDao with the Record and MetaColumn that the
 * DaoSession supplies for a model name. save chooses update or insert by checking whether a row
 * with the model's id exists; on the way it checks an optimistic_lock column when the table has
 * one and fills timestamp columns. Deletes first call the plugin and remove dependent rows of
 * many-to-many tables, while finds attach referenced rows and dependent row lists after the main
 * query. Each public method rethrows SeltanexDaoException unchanged and wraps any other exception
 * in one.
 */
package org.seltanex.dao;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.seltanex.dao.dbms.DbUtil;
import org.seltanex.dao.dbms.MetaColumn;
import org.seltanex.dao.dbms.Record;

/**
 * 軽量ORM.
 */
public class SeltanexDao {
	// シングル.
	private static final SeltanexDao SNGL = new SeltanexDao();
	
	// 多対多の結合のカラム名.
	private static final String MANY_JOIN_NAME = "$";
	
	/**
	 * コンストラクタ.
	 */
	private SeltanexDao() {
	}
	
	/**
	 * インスタンスを取得.
	 * 
	 * @return SeltanexDao インスタンスが返されます.
	 */
	public static final SeltanexDao getInstance() {
		// The class has no instance fields, so every caller shares this one object and all
		// per-call state comes from the DaoSession argument.
		return SNGL;
	}
	
	/**
	 * エントリ(新規に登録、もしくは更新登録).
	 * 
	 * @param session DaoSessionが設定されます.
	 * @param modelName
	 * @param model
	 * @return
	 * @throws SeltanexDaoException
	 */
	public Map<String, Object> save(DaoSession session, String modelName,
		Map<String, Object> model) throws SeltanexDaoException {
		// 引数チェック.
		if(session == null || modelName == null ||
			model == null || (modelName=modelName.trim()).length() <= 0) {
			// modelName is trimmed inside the check itself, so later lookups use the trimmed name,
			// and a blank name is rejected just like null.
			throw new SeltanexDaoException("引数は不正です");
		}
		
		try {
			Record record = session.getRecord();
			// The session supplies both objects; meta gives the table name, the column names in
			// order and their SQL types, which every SQL builder below walks by index.
			MetaColumn meta = session.getMeta(modelName);
			StringBuilder buf;
			String column;
			String javaName;
			Object value;
			int len;
			int cnt;
			int i;
			int type;
			String lowerColumn;
			// When idFlag is false, isEntry reports no existing row, so save always inserts for
			// such tables.
			boolean idFlag = ExecutionDao.isSequence(meta);
			
			// エントリチェック.
			if(isEntry(record, idFlag, meta, model, modelName)) {
				// update文を作成.
				buf = new StringBuilder();
				// Example: columns id, name, update_time with model {id=5, name="a"} build "update
				// T set name=?,update_time=? where id=?" with params [a, now, 5].
				buf.append("update ").append(meta.getTable()).append(" set ");
				len = meta.size();
				cnt = 0;
				ArrayList<Object> pms = new ArrayList<Object>();
				for(i = 0; i < len; i ++) {
					column = meta.getColumnName(i);				
					javaName = DbUtil.convertDBNameByJavaName(false, column);
					// id is left out of the set list because it is bound last, in the where
					// clause.
					if("id".equals(column)) {
						continue;
					}
					// update_timeの場合.
					if("update_time".equals(column)) {
						// The current time goes into both the SQL parameters and the model, so the
						// returned map shows what was written.
						value = new Timestamp(System.currentTimeMillis());
						model.put(javaName, value);
					} else {
						value = model.get(javaName);
					}
					// Null values are skipped, so this path never sets a column to null; only
					// fields present in the model change.
					if(value != null) {
						if(cnt != 0) {
							buf.append(",");
						}
						buf.append(column)
							.append("=").append("?");
						pms.add(value);
						cnt ++;
					}
				}
				// idを設定.
				buf.append(" where id=?");
				// Fails when no column has a value. The IllegalArgumentException is wrapped into a
				// SeltanexDaoException below.
				if(pms.size() <= 0) {
					throw new IllegalArgumentException("保存対象のパラメータが全てNULLです");
				}
				
				// SQL文を埋め込み.
				String sql = buf.toString(); buf = null;
				// 最後にidを追加.
				Object id = model.get("id");
				// id must be appended after the set values because its placeholder is the last one
				// in the statement.
				pms.add(id);
				
				// sqlを実行.
				ExecutionDao.execution(null, null, record, modelName, meta, sql, -1, -1, pms);
				
				// The caller gets the same map back, now holding the new update_time and the
				// incremented lock value set by isEntry.
				return model;
				
			} else {
				// insert文を作成.
				buf = new StringBuilder();
				buf.append("insert into ").append(meta.getTable()).append(" (");
				len = meta.size();
				ArrayList<Object> pms = new ArrayList<Object>();
				boolean addId = false;
				// When the table uses a sequence and the record is in sequence mode, id is listed
				// first and a placeholder Object takes its parameter slot ahead of the column
				// values.
				if(idFlag && record.isSequence()) {
					pms.add(new Object());
					buf.append("id");
					if(len != 1) {
						buf.append(",");
						addId = true;
					}
				}
				cnt = 0;					
				// Unlike the update path, every non-id column is listed here, including those
				// whose value is null.
				for(i = 0; i < len; i ++) {
					column = meta.getColumnName(i);
					type = meta.getColumnType(i);
					lowerColumn = column.toLowerCase();
					javaName = DbUtil.convertDBNameByJavaName(false, column);
					if("id".equals(column)) {
						continue;
					}
					// create_time, update_timeの場合.
					if("create_time".equals(lowerColumn) ||
						"update_time".equals(lowerColumn)) {
						// These names are compared in lower case, and the new timestamp is written
						// back into the model as well.
						value = new Timestamp(System.currentTimeMillis());
						model.put(javaName, value);
					// optimistic_lockの場合.
					} else if("optimistic_lock".equals(lowerColumn) &&
						Types.BIGINT == type) {
						// A BIGINT optimistic_lock column starts at 1 for a new row; later saves
						// compare against it in isEntry and increment it there.
						value = new Long(1);
						model.put(javaName, value);
					} else {
						value = model.get(javaName);
					}
					if(cnt != 0) {
						buf.append(",");
					}
					buf.append(column);
					// A null value is still bound, so the parameter count stays equal to the
					// number of listed columns.
					if(value == null) {
						pms.add(null);
					} else {
						pms.add(value);
					}
					cnt ++;
				}
				buf.append(") values (");
				if(addId) {
					if(cnt == 0) {
						// 0指定の場合は、sequenceの?の後は無し.
						buf.append("?)");
					} else {
						// sequenceの?の後に続くパラメータあり.
						buf.append("?,");
					}
				}
				// One "?" per listed column; columns id, name, create_time without a sequence give
				// "insert into T (name,create_time) values (?,?)".
				for(i = 0; i < cnt; i ++) {
					if(i != 0) {
						buf.append(",");
					}
					buf.append("?");
				}
				buf.append(")");
				
				// SQL文を埋め込み.
				String sql = buf.toString();				
				// 自動採番でidを取得.
				Long[] resId = new Long[1];
				
				// sqlを実行.
				ExecutionDao.execution(null, resId, record, modelName, meta, sql, -1, -1, pms);
				
				// resId[0] stays null unless execution stores a generated key in it, and only then
				// is the model's id replaced.
				if(resId[0] != null) {
					model.put("id", resId[0]);
				}
				
				return model;
			}
			
		} catch(SeltanexDaoException md) {
			// OptimisticLockException extends SeltanexDaoException, so it reaches the caller
			// unchanged; other exceptions, including the IllegalArgumentException above, are
			// wrapped.
			throw md;
		} catch(Exception e) {
			throw new SeltanexDaoException(e);
		}
	}
	
	/**
	 * オブジェクトの更新.
	 * 
	 * @param session DaoSessionが設定されます.
	 * @param modelName
	 * @param set
	 * @param params
	 * @throws SeltanexDaoException
	 */
	public void update(DaoSession session, String modelName, String set, Object ... params)
		throws SeltanexDaoException {
		// 引数チェック.
		if(session == null || set == null || modelName == null ||
			(set=set.trim()).length() <= 0 || (modelName=modelName.trim()).length() <= 0) {
			// Both set and modelName are trimmed inside the check, and a blank value of either is
			// rejected.
			throw new SeltanexDaoException("引数は不正です");
		}
		
		try {
			Record record = session.getRecord();
			MetaColumn meta = session.getMeta(modelName);
			
			// updateSQL構築.
			StringBuilder buf = new StringBuilder();
			// The set text may be given with or without its leading "set " keyword: "name=? where
			// id=?" and "set name=? where id=?" both become "update T set name=? where id=?".
			if(!set.toLowerCase().startsWith("set ")) {
				buf.append("update ").append(meta.getTable())
					.append(" set ").append(set);
			} else {
				buf.append("update ").append(meta.getTable())
					.append(" ").append(set);
			}
			String sql = buf.toString(); buf = null;
			
			// 対象のテーブルが "update_time" が実装されていたら.
			if(ExecutionDao.isUpdateTime(meta)) {				
				// update_timeが取得できたら.
				boolean[] addFlag = new boolean[1];
				// addUpdateTime adds an update_time placeholder only when the set list lacks one
				// and reports this through addFlag, so the timestamp parameter is prepended only
				// in that case.
				sql = addUpdateTime(addFlag, sql);
				if(addFlag[0] == true) {
					params = addUpdateTimeParam(params);
				}
			}
			
			// sqlを実行.
			ExecutionDao.execution(null, null, record, modelName, meta, sql, -1, -1, params);
			
		} catch(SeltanexDaoException md) {
			throw md;
		} catch(Exception e) {
			throw new SeltanexDaoException(e);
		}
	}
	
	/**
	 * エントリの削除.
	 * 
	 * @param session
	 * @param plugin
	 * @param deleteJoinColumns
	 * @param srcJoin
	 * @param modelName
	 * @param model
	 * @throws SeltanexDaoException
	 */
	public void delete(DaoSession session, DeleteJoinPlugin plugin, ArrayList<String> deleteJoinColumns,
		Map<String, List<String>> srcJoin, String modelName, Map<String, Object> model)
		throws SeltanexDaoException {
		// 引数チェック.
		if(session == null || modelName == null ||
			model == null || (modelName=modelName.trim()).length() <= 0) {
			throw new SeltanexDaoException("引数は不正です");
		}
		
		try {
			Record record = session.getRecord();
			MetaColumn meta = session.getMeta(modelName);
			StringBuilder buf;
			String column;
			Object value;
			int len;
			int i;
			boolean idFlag = ExecutionDao.isSequence(meta);
			// A table without a sequence id has no single key, so the row is matched on every
			// column of the model.
			if(idFlag == false) {
				// deleteSQL文を作成.
				buf = new StringBuilder();
				buf.append("delete from ").append(meta.getTable()).append(" where ");
				len = meta.size();
				ArrayList<Object> pms = new ArrayList<Object>();
				for(i = 0; i < len; i ++) {
					if(i != 0) {
						buf.append(" and ");
					}					
					column = meta.getColumnName(i);
					value = model.get(DbUtil.convertDBNameByJavaName(false, column));
					if(value == null) {
						// A null model value becomes "is null" instead of a bound parameter:
						// columns a, b with a=1 and b null give "where a=? and b is null" and
						// params [1].
						buf.append(column).append(" is null");
					} else {
						buf.append(column).append("=?");
						pms.add(value);
					}
				}
				if(pms.size() <= 0) {
					// When every value is null, the parameter list is passed as null rather than
					// as an empty list.
					pms = null;
				}
				
				// SQL文を埋め込み.
				String sql = buf.toString(); buf = null;
				
				// sqlを実行.
				ExecutionDao.execution(null, null, record, modelName, meta, sql, -1, -1, pms);
				
			} else {
				// idを取得.
				Object id = model.get("id");
				if(id == null) {
					// Wrapped in a SeltanexDaoException by the catch below.
					throw new IllegalArgumentException("IDが存在しません");
				}
				// 対象の削除プラグインを実行.
				executionDeleteJoinPlugin(session, modelName, plugin, deleteJoinColumns, "where id=?", id);
				// 多対多のキーで、指定してある対象を削除.
				deleteBySrcJoin(session, srcJoin, modelName, "where id=?", id);					
				// deleteSQL文を作成.
				buf = new StringBuilder();
				// The row itself is deleted last, because the plugin and many-to-many steps above
				// find their data by selecting this row by id.
				buf.append("delete from ").append(meta.getTable()).append(" where id=?;");
				
				// SQL文を埋め込み.
				String sql = buf.toString(); buf = null;
				
				// sqlを実行.
				ExecutionDao.execution(null, null, record, modelName, meta, sql, -1, -1, new Object[]{id});
			}
			
		} catch(SeltanexDaoException md) {
			throw md;
		} catch(Exception e) {
			throw new SeltanexDaoException(e);
		}
	}
	
	/**
	 * オブジェクトの削除.
	 * 
	 * @param session
	 * @param plugin
	 * @param deleteJoinColumns
	 * @param srcJoin
	 * @param modelName
	 * @param where 基本は、where句を想定.
	 * @param params
	 * @throws SeltanexDaoException
	 */
	public void delete(DaoSession session, DeleteJoinPlugin plugin, ArrayList<String> deleteJoinColumns,
		Map<String, List<String>> srcJoin, String modelName, String where, Object ... params)
		throws SeltanexDaoException {
		// 引数チェック.
		if(session == null ||
			modelName == null || (modelName=modelName.trim()).length() <= 0) {
			throw new SeltanexDaoException("引数は不正です");
		}
		
		// Cleanup runs before the main delete for the same reason: both helpers select from this
		// table with the same where clause and parameters.
		try {			
			// 対象の削除プラグインを実行.
			executionDeleteJoinPlugin(session, modelName, plugin, deleteJoinColumns, where, params);
			
			// 多対多のキーで、指定してある対象を削除.
			deleteBySrcJoin(session, srcJoin, modelName, where, params);
			
			Record record = session.getRecord();
			MetaColumn meta = session.getMeta(modelName);
			
			// deleteSQL構築.
			StringBuilder buf = new StringBuilder();
			// where句が指定されている場合.
			if(where != null && (where=where.trim()).length() > 0) {
				buf.append("delete from ").append(meta.getTable())
					.append(" ").append(where);
			} else {
				buf.append("delete from ").append(meta.getTable());
				// Without a where clause every row of the table is deleted, and params are dropped
				// because the SQL has no placeholders.
				params = null;
			}
			String sql = buf.toString(); buf = null;
			
			// sqlを実行.
			ExecutionDao.execution(null, null, record, modelName, meta, sql, -1, -1, params);
			
		} catch(SeltanexDaoException md) {
			throw md;
		} catch(Exception e) {
			throw new SeltanexDaoException(e);
		}
	}
	
	/**
	 * 検索.
	 * 
	 * @param session
	 * @param join
	 * @param srcJoin
	 * @param modelName
	 * @param where
	 * @param params
	 * @return
	 * @throws SeltanexDaoException
	 */
	public List<Map<String, Object>> find(DaoSession session, Map<String, String> join,
		Map<String, List<String>> srcJoin, String modelName, String where, Object ... params)
		throws SeltanexDaoException {
		// Passes -1 for both offset and limit, the same values the write methods pass for unpaged
		// statements.
		return find(session, join, srcJoin, modelName, where, -1, -1, params);
	}
	
	/**
	 * 検索.
	 * 
	 * @param session
	 * @param join
	 * @param srcJoin
	 * @param modelName
	 * @param where
	 * @param offset
	 * @param limit
	 * @param params
	 * @return
	 * @throws SeltanexDaoException
	 */
	public List<Map<String, Object>> find(DaoSession session, Map<String, String> join,
		Map<String, List<String>> srcJoin, String modelName, String where, int offset, int limit, Object ... params)
		throws SeltanexDaoException {
		// 引数チェック.
		if(session == null || modelName == null || (modelName=modelName.trim()).length() <= 0) {
			throw new SeltanexDaoException("引数は不正です");
		}
		try {
			Record record = session.getRecord();
			MetaColumn meta = session.getMeta(modelName);
			
			// select文を構築.
			String sql = null;
			// where句が指定されている場合.
			if(where != null && (where=where.trim()).length() > 0) {
				StringBuilder buf = new StringBuilder();
				// where is appended verbatim after the table name, so it must carry its own
				// keyword, as in "where name=?" or "where id=? order by id".
				buf.append("select * from ").append(meta.getTable())
					.append(" ").append(where);
				sql = buf.toString(); buf = null;
			} else {
				sql = "select * from " + meta.getTable();
				// Without a where clause every row is selected and params are dropped.
				params = null;
			}
			
			// 返却リストを作成.
			ArrayList<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
			// sqlを実行.
			ExecutionDao.execution(ret, null, record, modelName, meta, sql, offset, limit, params);
			
			// pojoなどの紐付け.
			findByJoin(ret, session, join);
			// 多対多の紐付け.
			findByMany(ret, session, srcJoin);
			
			// Join expansion runs on the rows execution placed in ret; the many-to-many step skips
			// any row that lacks an id value.
			return ret;
		} catch(SeltanexDaoException md) {
			throw md;
		} catch(Exception e) {
			throw new SeltanexDaoException(e);
		}
	}
	
	/**
	 * 件数取得.
	 * 
	 * @param session
	 * @param modelName
	 * @return
	 * @throws SeltanexDaoException
	 */
	public int count(DaoSession session, String modelName)
		throws SeltanexDaoException {
		// The (Object[]) cast makes the whole varargs array null instead of passing one null
		// parameter.
		return count(session, modelName, null, (Object[])null);
	}
	
	/**
	 * 件数取得.
	 * 
	 * @param session
	 * @param modelName
	 * @param where
	 * @param params
	 * @return
	 * @throws SeltanexDaoException
	 */
	public int count(DaoSession session, String modelName, String where, Object ... params)
		throws SeltanexDaoException {
		// 引数チェック.
		if(session == null || modelName == null || (modelName=modelName.trim()).length() <= 0) {
			throw new SeltanexDaoException("引数は不正です");
		}
		try {
			Record record = session.getRecord();
			MetaColumn meta = session.getMeta(modelName);
			
			// select文を構築.
			String sql = null;
			// where句が指定されている場合.
			if(where != null && (where=where.trim()).length() > 0) {
				StringBuilder buf = new StringBuilder();
				buf.append("select count(*) from ").append(meta.getTable())
					.append(" ").append(where);
				sql = buf.toString(); buf = null;
			} else {
				// Without a where clause the whole table is counted and params are dropped; the
				// int from execution is returned as the count.
				sql = "select count(*) from " + meta.getTable();
				params = null;
			}
			
			// sqlを実行.
			return ExecutionDao.execution(null, null, record, modelName, meta, sql, -1, -1, params);
		} catch(SeltanexDaoException md) {
			throw md;
		} catch(Exception e) {
			throw new SeltanexDaoException(e);
		}
	}
	
	/**
	 * エントリーかチェック.
	 * 
	 * @param idFlag
	 * @param model
	 * @return
	 * @throws Exception 
	 */
	private boolean isEntry(Record record, boolean idFlag, MetaColumn meta, Map<String, Object> model, String modelName)
		throws Exception {
		
		// idが存在しなければ無視.
		if(idFlag == false) {
			// Tables without a sequence never report an existing entry.
			return false;
		}
		
		// idが存在しなければ無視.
		Object value = model.get("id");
		if(value == null) {
			// A model without an id is treated as new and inserted.
			return false;
		}
		
		// optimistic_lockが実装されている場合.
		if(ExecutionDao.isOptimisticLock(meta)) {
			// With an optimistic_lock column, the existence query also reads the stored lock
			// value, so a single query both finds the row and checks its version.
			StringBuilder buf = new StringBuilder();
			buf.append("select ").append("optimistic_lock").append(" from ")
				.append(DbUtil.convertJavaNameByDBName(modelName))
				.append(" where id=?");
			String sql = buf.toString(); buf = null;
			
			// クエリチェック.
			ResultSet rs = null;
			
			// optimistic_lockModel存在チェック.
			String optimisticLockKey = DbUtil.convertDBNameByJavaName(false, "optimistic_lock");
			// The model's lock value may be a String, Integer, Long or any object whose toString
			// parses as a long; null means the model carries no lock value.
			Long optimisticLockValue = convertObjectByLong(model.get(optimisticLockKey));
			
			try {
				boolean ret = false;
				rs = record.executeQuery(sql, new Object[]{value});
				if(rs != null) {
					if(rs.next() == true) {
						// optimisticLockの応答がある場合は、差分チェック
						if(optimisticLockValue != null) {
							// A different stored value means the row changed after the model was
							// read; the message carries both values, for example src:3 now:4.
							if(optimisticLockValue.equals(rs.getLong("optimistic_lock")) == false) {
								throw new OptimisticLockException(
									new StringBuilder("[").append(modelName)
										.append("] - use optimistic lock.(src:")
										.append(optimisticLockValue)
										.append(" now:")
										.append(rs.getLong("optimistic_lock"))
										.append(")").toString());
							}
							// optimisticLockカウントアップともう一度保存.
							optimisticLockValue = new Long(optimisticLockValue.longValue() + 1);
							// On a match the model gets the next value, for example 3 becomes 4,
							// and the update in save writes that value.
							model.put(optimisticLockKey, optimisticLockValue);
						} else {
							// A model without a lock value is given 1 for the update.
							model.put(optimisticLockKey, new Long(1));
						}
						ret = true;
					}
					// closeする.
					rs.close(); rs = null;
				}
				// ret stays false when no row has this id, so save inserts a model whose id is
				// missing from the table.
				return ret;
			} finally {
				// Closes the ResultSet only when an exception left it open; the normal path has
				// already closed and nulled it.
				if(rs != null) {
					try { rs.close(); } catch(Exception e) {}
				}
			}
		} else {
			// 存在チェックのSQLを構築.
			StringBuilder buf = new StringBuilder();
			buf.append("select count(*) from ").append(DbUtil.convertJavaNameByDBName(modelName))
				.append(" where id=?");
			String sql = buf.toString(); buf = null;
			
			// クエリチェック.
			ResultSet rs = null;
			try {
				boolean ret = false;
				rs = record.executeQuery(sql, new Object[]{value});
				if(rs != null) {
					// 件数が1件以上なら存在する.
					if(rs.next() == true && rs.getLong(1) > 0) {
						ret = true;
					}
					// closeする.
					rs.close(); rs = null;
				}
				return ret;
			} finally {
				if(rs != null) {
					try { rs.close(); } catch(Exception e) {}
				}
			}
		}		
	}
	
	/**
	 * "update_time" で保存処理が必要かチェック.
	 * 
	 * @param addFlag
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	private static final String addUpdateTime(boolean[] addFlag, String sql) throws Exception {
		// The flag is cleared first, so the caller sees true only when text was actually inserted.
		addFlag[0] = false;
		String lower = sql.toLowerCase();
		// The set list is taken as the text between " set " and " where ", or the end of the SQL
		// when there is no where.
		int s = lower.indexOf(" set ");
		int e = lower.indexOf(" where ");
		if(s == -1) {
			return sql;
		}
		if(e == -1) {
			e = lower.length();
		}
		// " update_time" をチェックする.
		s += " set ".length();
		// set直後の "update_time" も、" set " の空白から見つける.
		int x = lower.indexOf(" update_time", s - 1);
		// y finds update_time after a comma; x starts one character before the set list so that
		// update_time as the first item, right after " set ", is also found.
		int y = lower.indexOf(",update_time", s);
		// 見つかった方の先頭位置を採用.
		if(x == -1 || (y != -1 && x > y)) {
			x = y;
		}
		lower = null;
		// Example: "update T set name=? where id=?" has no update_time before " where ", so it
		// becomes "update T set update_time =?, name=? where id=?".
		if(x == -1 || x > e) {
			// 存在しなければ埋め込む.
			sql = sql.substring(0, s) +
				"update_time" + " =?, " + sql.substring(s, sql.length());
			addFlag[0] = true;
		}
		return sql;
	}
	
	/**
	 * "update_time" の更新時刻を、先頭の引数として追加.
	 * 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	private static final Object[] addUpdateTimeParam(Object[] params) throws Exception {
		// The timestamp goes at index 0 because addUpdateTime puts its placeholder first in the
		// set list; params [a, 5] become [now, a, 5].
		Object[] ret = null;
		if(params != null && params.length > 0) {
			int len = params.length;
			ret = new Object[len + 1];
			System.arraycopy(params, 0, ret, 1, len);
		} else {
			ret = new Object[1];
		}
		ret[0] = new Timestamp(System.currentTimeMillis());
		return ret;
	}
	
	/**
	 * 結合の実行.
	 * 
	 * @param out
	 * @param session
	 * @param join
	 * @throws Exception
	 */
	private static final void findByJoin(List<Map<String, Object>> out, DaoSession session,
		Map<String, String> join) throws Exception {
		if(join == null || join.size() <= 0 || out == null || out.size() <= 0) {
			return;
		}
		// join maps a column of the result rows to another model name; each non-null value is
		// taken as an id and replaced by that model's row map, or by null when no row has that id.
		int len = out.size();
		int lenJ = join.size();
		String column;
		String table;
		Object id;
		Map<String, Object> o;
		Object[] names = join.keySet().toArray();
		for(int i = 0; i < len; i ++) {
			o = out.get(i);
			for(int j = 0; j < lenJ; j ++) {
				column = (String)names[j];
				table = join.get(column);
				id = o.get(column);
				if(id != null) {
					Map<String, Object> value = getTableById(session, table, id);
					o.put(column, value);
				}
			}
		}
	}
	
	/**
	 * pojo結合.
	 * 
	 * @param session
	 * @param modelName
	 * @param id
	 * @return
	 * @throws Exception
	 */
	private static final Map<String, Object> getTableById(DaoSession session, String modelName,
		Object id) throws Exception {
		Record record = session.getRecord();
		MetaColumn meta = session.getMeta(modelName);
		String sql = "select * from " + meta.getTable() + " where id=?";
		ArrayList<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
		// Offset 0 and limit 1 ask for at most one row.
		ExecutionDao.execution(ret, null, record, modelName, meta, sql, 0, 1, new Object[]{id});
		if(ret.size() <= 0) {
			return null;
		}
		return ret.get(0);
	}
	
	/**
	 * 多対多の結合.
	 * 
	 * @param out
	 * @param session
	 * @param srcJoin
	 * @throws Exception
	 */
	private static final void findByMany(List<Map<String, Object>> out, DaoSession session,
		Map<String, List<String>> srcJoin) throws Exception {
		if(srcJoin == null || srcJoin.size() <= 0 || out == null || out.size() <= 0) {
			return;
		}
		if(out == null || out.size() <= 0) {
			return;
		}
		int len = out.size();
		int lenJ = srcJoin.size();
		int lenK;
		String column;
		String manyName;
		String table;
		Object id;
		List<String> columns;
		Map<String, Object> o;
		Object[] names = srcJoin.keySet().toArray();
		for(int i = 0; i < len; i ++) {
			o = out.get(i);
			// Rows without an id are skipped, since dependent rows are looked up by this id.
			id = o.get("id");
			if(id == null) {
				continue;
			}
			for(int j = 0; j < lenJ; j ++) {
				table = (String)names[j];
				// srcJoin maps another model name to columns of that table that hold this row's
				// id; each column produces its own list.
				columns = srcJoin.get(table);
				if(columns != null && columns.size() > 0) {
					lenK = columns.size();
					// tableを変換.
					table = DbUtil.convertJavaNameByDBName(table);
					for(int k = 0; k < lenK; k ++) {
						column = columns.get(k);
						if(column == null || (column=column.trim()).length() <= 0) {
							continue;
						}
						// columnを変換.
						column = DbUtil.convertJavaNameByDBName(column);
						ArrayList<Map<String, Object>> res = getTableByMany(session, table, column, id);
						// The list is stored under MANY_JOIN_NAME followed by the converted table
						// name, "_" and the converted column name, and it holds whatever rows
						// execution added for this id.
						manyName = MANY_JOIN_NAME +
							DbUtil.convertDBNameByJavaName(true, table) + "_" +
							DbUtil.convertDBNameByJavaName(false, column);
						o.put(manyName, res);
					}
				}
			}
		}
	}
	
	/**
	 * 多対多の結合.
	 * 
	 * @param session
	 * @param modelName
	 * @param id
	 * @return
	 * @throws Exception
	 */
	private static final ArrayList<Map<String, Object>> getTableByMany(DaoSession session, String modelName,
		String column, Object id) throws Exception {
		Record record = session.getRecord();
		MetaColumn meta = session.getMeta(modelName);
		String sql = "select * from " + meta.getTable() +
			new StringBuilder(" where ").append(column).append("=?").toString();
		ArrayList<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
		// Offset 0 with Integer.MAX_VALUE as the limit requests every matching row.
		ExecutionDao.execution(ret, null, record, modelName, meta, sql, 0, Integer.MAX_VALUE, new Object[]{id});
		return ret;
	}
	
	/**
	 * 指定パラメータ構文の検索を実行し、指定対象が存在すれば、削除を実行.
	 * 
	 * @param session
	 * @param srcJoin
	 * @param modelName
	 * @param params
	 * @throws Exception
	 */
	private static final void deleteBySrcJoin(DaoSession session, Map<String, List<String>> srcJoin,
		String modelName, String where, Object ... params) throws Exception {
		if(srcJoin == null || srcJoin.size() <= 0) {
			return;
		}
		Record record = session.getRecord();
		MetaColumn meta = session.getMeta(modelName);
		String sql = null;
		// where句が指定されている場合.
		if(where != null && (where=where.trim()).length() > 0) {
			// Only ids are selected with the caller's where clause, so the dependent rows of each
			// row about to be deleted can be found.
			sql = "select id from " + meta.getTable()
				+ " " + where;
		} else {
			sql = "select id from " + meta.getTable();
			params = null;
		}
		ArrayList<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		ExecutionDao.execution(out, null, record, modelName, meta, sql, 0, Integer.MAX_VALUE, params);
		if(out == null || out.size() <= 0) {
			return;
		}
		int len = out.size();
		int lenJ = srcJoin.size();
		int lenK;
		String column;
		String table;
		Object id;
		List<String> columns;
		Map<String, Object> o;
		Object[] names = srcJoin.keySet().toArray();
		for(int i = 0; i < len; i ++) {
			o = out.get(i);
			// Each returned id is used to delete, for every listed table and column, the rows that
			// reference it.
			id = o.get("id");
			if(id == null) {
				continue;
			}
			for(int j = 0; j < lenJ; j ++) {
				table = (String)names[j];
				columns = srcJoin.get(table);
				if(columns != null && columns.size() > 0) {
					lenK = columns.size();
					// tableを変換.
					table = DbUtil.convertJavaNameByDBName(table);
					for(int k = 0; k < lenK; k ++) {
						column = columns.get(k);
						// Null or blank column names are skipped.
						if(column == null || (column=column.trim()).length() <= 0) {
							continue;
						}
						// columnを変換.
						column = DbUtil.convertJavaNameByDBName(column);
						// テーブルのレコード削除.
						removeTableById(session, table, column, id);
					}
				}
			}
		}
	}
	
	/**
	 * 削除プラグインを実行.
	 * 
	 * @param session
	 * @param plugin
	 * @param deleteJoinColumn
	 * @param where
	 * @param params
	 * @throws Exception
	 */
	private static final void executionDeleteJoinPlugin(DaoSession session, String modelName,
		DeleteJoinPlugin plugin, ArrayList<String> deleteJoinColumn, String where, Object ... params)
		throws Exception {
		// Nothing is selected unless both a plugin and at least one column are given.
		if(plugin == null || deleteJoinColumn == null || deleteJoinColumn.size() <= 0) {
			return;
		}
		Record record = session.getRecord();
		MetaColumn meta = session.getMeta(modelName);
		String sql = null;
		// where句が指定されている場合.
		if(where != null && (where=where.trim()).length() > 0) {
			// convertArrayListByString pads the column list with spaces, so the parts join as
			// "select a,b from T where ...".
			sql = "select" + convertArrayListByString(deleteJoinColumn) + 
				"from " + meta.getTable()
				+ " " + where;
		} else {
			sql = "select" + convertArrayListByString(deleteJoinColumn) + 
				"from " + meta.getTable();
			params = null;
		}
		ArrayList<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		ExecutionDao.execution(out, null, record, modelName, meta, sql, 0, Integer.MAX_VALUE, params);
		if(out.size() <= 0) {
			return;
		}
		int len = out.size();
		int lenJ = deleteJoinColumn.size();
		Object id;
		Map<String, Object> o;
		for(int i = 0; i < len; i ++) {
			o = out.get(i);
			if(o != null) {
				for(int j = 0; j < lenJ; j ++) {
					id = o.get(deleteJoinColumn.get(j));
					// Only Long values reach plugin.remove; nulls and values of any other type are
					// skipped.
					if(id != null && id instanceof Long) {
						long idLong = ((Long)id).longValue();
						// 対象のプラグイン処理.
						plugin.remove(idLong);
					}
				}
			}
		}
	}
	
	/**
	 * テーブルのレコード削除.
	 * 
	 * @param session
	 * @param modelName
	 * @param column
	 * @param id
	 * @throws Exception
	 */
	private static final void removeTableById(DaoSession session, String modelName,
		String column, Object id) throws Exception {
		Record record = session.getRecord();
		MetaColumn meta = session.getMeta(modelName);
		String sql = "delete from " + meta.getTable() +
			new StringBuilder(" where ").append(column).append("=?").toString();
		// Every row of the table whose column equals id is deleted, not just one.
		ExecutionDao.execution(null, null, record, modelName, meta, sql, -1, -1, new Object[]{id});
	}
	
	/**
	 * 「,」で区切る.
	 * 
	 * @param lst
	 * @return
	 */
	private static final String convertArrayListByString(ArrayList<String> lst) {
		int len = lst.size();
		StringBuilder buf = new StringBuilder();
		// The leading and trailing spaces let the result sit directly between "select" and "from";
		// an empty list yields only two spaces.
		buf.append(" ");
		for(int i = 0; i < len; i ++) {
			if(i != 0) {
				buf.append(",");
			}
			buf.append(DbUtil.convertJavaNameByDBName(lst.get(i)));
		}
		buf.append(" ");
		return buf.toString();
	}
	
	
	/**
	 * ObjectをLongに変換.
	 * 
	 * @param o
	 * @return
	 */
	private static final Long convertObjectByLong(Object o) {
		if(o == null) {
			return null;
		}
		if(o instanceof String) {
			// A non-numeric String throws NumberFormatException, which save wraps in a
			// SeltanexDaoException.
			return new Long((String)o);
		}else if(o instanceof Integer) {
			return new Long((Integer)o);
		} else if(o instanceof Long) {
			return (Long)o;
		}
		// Any other type is parsed from its toString text, which must be a plain whole number.
		return new Long(o.toString());
	}
}
