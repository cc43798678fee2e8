package org.seltanex.dao;

import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.seltanex.dao.dbms.DbUtil;
import org.seltanex.dao.dbms.MetaColumn;
import org.seltanex.dao.dbms.Record;
import org.seltanex.dao.dbms.kind.SupportKind;

/**
 * SQL実行処理.
 */
public class ExecutionDao {
	/**
	 * コンストラクタ.
	 */
	private ExecutionDao() {
	}

	/**
	 * idカラムが存在するかチェック.
	 * 
	 * @param meta メタカラムを設定します.
	 * @return boolean [true]の場合、idが存在します.
	 */
	public static final boolean isSequence(MetaColumn meta) {
		return isColumn(meta, "id");
	}

	/**
	 * optimistic_lockカラムが存在するかチェック.
	 * 
	 * @param meta メタカラムを設定します.
	 * @return boolean [true]の場合、optimistic_lockが存在します.
	 */
	public static final boolean isOptimisticLock(MetaColumn meta) {
		return isColumn(meta, "optimistic_lock");
	}

	/**
	 * update_timeカラムが存在するかチェック.
	 * 
	 * @param meta メタカラムを設定します.
	 * @return boolean [true]の場合、update_timeが存在します.
	 */
	public static final boolean isUpdateTime(MetaColumn meta) {
		return isColumn(meta, "update_time");
	}

	/**
	 * SQLを実行.
	 * 
	 * @param out select結果の格納先を設定します. nullの場合、select結果の先頭値が返されます.
	 * @param resId insertで採番されたidの格納先を設定します.
	 * @param record Recordを設定します.
	 * @param modelName モデル名を設定します.
	 * @param meta メタカラムを設定します.
	 * @param sql SQL文を設定します.
	 * @param offset 読み込み開始位置を設定します.
	 * @param limit 読み込み件数を設定します. マイナスの場合は全件です.
	 * @param params パラメータ群を設定します.
	 * @return int 追加件数、先頭値、または更新件数が返されます.
	 * @throws Exception
	 */
	public static final int execution(List<Map<String, Object>> out, Long[] resId, Record record,
		String modelName, MetaColumn meta, String sql, int offset, int limit, ArrayList<Object> params)
		throws Exception {
		return execution(out, resId, record, modelName, meta, sql, offset, limit,
			(params == null) ? (Object[])null : params.toArray());
	}

	/**
	 * SQLを実行.
	 * 
	 * @param out select結果の格納先を設定します. nullの場合、select結果の先頭値が返されます.
	 * @param resId insertで採番されたidの格納先を設定します.
	 * @param record Recordを設定します.
	 * @param modelName モデル名を設定します.
	 * @param meta メタカラムを設定します.
	 * @param sql SQL文を設定します.
	 * @param offset 読み込み開始位置を設定します.
	 * @param limit 読み込み件数を設定します. マイナスの場合は全件です.
	 * @param params パラメータ群を設定します.
	 * @return int 追加件数、先頭値、または更新件数が返されます.
	 * @throws Exception
	 */
	public static final int execution(List<Map<String, Object>> out, Long[] resId, Record record,
		String modelName, MetaColumn meta, String sql, int offset, int limit, Object... params)
		throws Exception {
		if(record == null || sql == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		// select文の場合.
		if(isSelect(sql)) {
			ResultSet rs = record.executeQuery(sql, params);
			try {
				if(out != null) {
					return readRows(out, rs, offset, limit);
				}
				// 件数取得.
				if(rs.next() == true) {
					return rs.getInt(1);
				}
				return 0;
			} finally {
				rs.close();
			}
		}
		SupportKind kind = record.getSupportKind();
		boolean idFlag = (resId != null && isSequence(meta));
		// シーケンスで採番して、先頭のパラメータに設定.
		if(idFlag && record.isSequence() && params != null && params.length > 0 &&
			params[0] != null && params[0].getClass() == Object.class) {
			resId[0] = selectId(record, kind.getSequenceId(modelName));
			params[0] = resId[0];
			idFlag = false;
		}
		int ret = record.executeUpdate(sql, params);
		// 挿入したId値を取得.
		if(idFlag && kind.getInsertIdBySQL() != null) {
			resId[0] = selectId(record, kind.getInsertIdBySQL());
		}
		return ret;
	}

	/**
	 * SQL文を実行.
	 * 
	 * @param record Recordを設定します.
	 * @param sql SQL文を設定します.
	 * @return Object selectの場合は結果のList、それ以外は更新件数が返されます.
	 * @throws Exception
	 */
	public static final Object executionStatement(Record record, String sql) throws Exception {
		if(record == null || sql == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		if(isSelect(sql)) {
			ResultSet rs = record.executeQuery(sql);
			try {
				ArrayList<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
				readRows(ret, rs, -1, -1);
				return ret;
			} finally {
				rs.close();
			}
		}
		return new Integer(record.executeUpdate(sql));
	}

	// カラムが存在するかチェック.
	private static final boolean isColumn(MetaColumn meta, String name) {
		int len = meta.size();
		for(int i = 0; i < len; i ++) {
			if(name.equals(meta.getColumnName(i))) {
				return true;
			}
		}
		return false;
	}

	// select文かチェック.
	private static final boolean isSelect(String sql) {
		return sql.trim().toLowerCase().startsWith("select");
	}

	// 採番SQLからid値を取得.
	private static final Long selectId(Record record, String sql) throws Exception {
		ResultSet rs = record.executeQuery(sql);
		try {
			if(rs.next() == true) {
				return new Long(rs.getLong(1));
			}
			throw new SeltanexDaoException("id値の取得に失敗しました");
		} finally {
			rs.close();
		}
	}

	// 結果を1行ずつMapに変換して格納.
	private static final int readRows(List<Map<String, Object>> out, ResultSet rs, int offset, int limit)
		throws Exception {
		ResultSetMetaData m = rs.getMetaData();
		int len = m.getColumnCount();
		String[] names = new String[len];
		for(int i = 0; i < len; i ++) {
			names[i] = DbUtil.convertDBNameByJavaName(false, m.getColumnLabel(i + 1).toLowerCase());
		}
		int ret = 0;
		for(int i = 0; rs.next() == true; i ++) {
			if(i < offset) {
				continue;
			}
			if(limit >= 0 && ret >= limit) {
				break;
			}
			HashMap<String, Object> row = new HashMap<String, Object>();
			for(int j = 0; j < len; j ++) {
				Object v = rs.getObject(j + 1);
				// DATETIME(MySQL Connector/J 8.0.23以降のLocalDateTime)はTimestampに揃える.
				if(v instanceof LocalDateTime) {
					v = Timestamp.valueOf((LocalDateTime)v);
				}
				// BIGINT UNSIGNED(MySQL)はLongに揃える.
				row.put(names[j], (v instanceof BigInteger) ? new Long(((BigInteger)v).longValue()) : v);
			}
			out.add(row);
			ret ++;
		}
		return ret;
	}
}
