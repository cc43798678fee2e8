package org.seltanex.dao;

import java.util.HashMap;

import org.seltanex.dao.dbms.DbUtil;
import org.seltanex.dao.dbms.MetaColumn;
import org.seltanex.dao.dbms.Record;

/**
 * マチャンDAOからRecordを取得しているDAOセッション情報.
 * 
 */
public class DaoSession {

	/** テーブル情報格納情報. **/
	private HashMap<String, MetaColumn> tables = null;
	/** Recordインスタンス. **/
	private Record record = null;

	/**
	 * コンストラクタ.
	 * 
	 */
	private DaoSession() {
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param o
	 *            Recordインスタンスを設定します.
	 * @throws SeltanexDaoException
	 */
	public DaoSession(Record o) throws SeltanexDaoException {
		if (o == null) {
			throw new SeltanexDaoException("引数は不正です");
		}
		this.record = o;
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param o
	 *            Recordインスタンスを設定します.
	 * @param tname
	 *            テーブル名を設定します.
	 * @param meta
	 *            テーブル名に対するメタ情報を設定します.
	 * @throws SeltanexDaoException
	 */
	public DaoSession(Record o, String tname, MetaColumn meta) throws SeltanexDaoException {
		// The name is trimmed before it becomes the cache key, so blank names are rejected and
		// getMeta finds the same entry for " t " and "t".
		if (o == null || tname == null || meta == null || (tname = tname.trim()).length() <= 0) {
			throw new SeltanexDaoException("引数は不正です");
		}
		this.record = o;
		this.tables = new HashMap<String, MetaColumn>();
		this.tables.put(tname, meta);
	}

	/**
	 * ファイナライズ.
	 * 
	 */
	@Override
	protected void finalize() throws Exception {
		destroy();
	}

	/**
	 * 開放処理.
	 * <p>
	 * Recordをコミットしてクローズします.
	 * </p>
	 * 
	 */
	public void destroy() {
		// Commit comes before close. A commit failure is swallowed and close still runs. A close
		// failure is also swallowed.
		if (record != null) {
			try {
				record.commit();
			} catch (Exception e) {
			}
			try {
				record.close();
			} catch (Exception e) {
			}
		}
		// Clearing the fields makes any later destroy or finalize call do nothing.
		this.record = null;
		this.tables = null;
	}

	/**
	 * 開放処理.
	 * 
	 * Recordのクローズを行わずに、recordとテーブル情報のみクリアします.
	 */
	public void clear() {
		// The Record is not closed here, so the caller must close it.
		this.record = null;
		this.tables = null;
	}

	/**
	 * レコード情報を取得.
	 * 
	 * @return Record
	 */
	public Record getRecord() {
		return record;
	}

	/**
	 * テーブル名に対するメタ情報を取得.
	 * 
	 * @param tname
	 *            対象のテーブル名を設定します.
	 * @return MetaColumn メタカラム情報が返されます.
	 * @throws SeltanexDaoException
	 */
	public synchronized MetaColumn getMeta(String tname) throws SeltanexDaoException {
		if (tname == null || (tname = tname.trim()).length() <= 0) {
			throw new SeltanexDaoException("引数は不正です");
		}
		try {
			// テーブル情報が存在しない場合は取得して格納.
			MetaColumn ret = null;
			// tables starts as null when the one-argument constructor was used, so the map is
			// created on first lookup.
			if (tables == null || (ret = tables.get(tname)) == null) {
				if (tables == null) {
					tables = new HashMap<String, MetaColumn>();
				}
				// javaのテーブル名に変換して処理.
				String jname = DbUtil.convertJavaNameByDBName(tname);
				// The lookup uses the Java-converted name, but the cache key stays the trimmed DB
				// name. After destroy or clear, record is null and the failure is rethrown
				// wrapped.
				ret = record.getMetaColumn(jname);
				if (ret == null) {
					throw new SeltanexDaoException("指定テーブル名[" + tname + "]は存在しません");
				}
				tables.put(tname, ret);
			}
			return ret;
		} catch (Exception e) {
			// Every failure, including the not-found one above, is wrapped again as a
			// SeltanexDaoException.
			throw new SeltanexDaoException(e);
		}
	}
}
