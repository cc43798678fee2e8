/*
 * Hands out Records, and DaoSessions built around them, from one shared instance, taking each
 * Record from a RecordFactory that must be set first through setRecordFactory. Both getters throw
 * SeltanexDaoException while no factory is set, and wrap any failure the same way.
 */
package org.seltanex.dao;

import org.seltanex.dao.dbms.Record;
import org.seltanex.dao.dbms.RecordFactory;

/**
 * DAOのセッションファクトリ.
 * 
 * シングルトン
 * 
 */
public class DaoSessionFactory {

	/** インスタンス. **/
	private static final DaoSessionFactory SNGL = new DaoSessionFactory();

	/** RecordFactory. **/
	private RecordFactory recordFactory = null;

	/**
	 * コンストラクタ.
	 * 
	 */
	private DaoSessionFactory() {
	}

	/**
	 * インスタンスを取得.
	 * 
	 * @return DaoSessionFactory
	 */
	public static final DaoSessionFactory getInstance() {
		return SNGL;
	}

	/**
	 * レコードファクトリを設定.
	 * 
	 * @param o
	 *            レコードファクトリを設定します.
	 */
	public void setRecordFactory(RecordFactory o) {
		// The factory lives on the singleton, so replacing it changes where every later
		// getDaoSession and getRecord call draws its Record.
		this.recordFactory = o;
	}

	/**
	 * レコードファクトリを取得.
	 * 
	 * @return RecordFactory
	 */
	public RecordFactory getRecordFactory() {
		return recordFactory;
	}

	/**
	 * セッションを取得.
	 * 
	 * @return DaoSession
	 * @throws SeltanexDaoException
	 */
	public DaoSession getDaoSession() throws SeltanexDaoException {
		// recordFactory stays null until setRecordFactory is called.
		if (recordFactory != null) {
			Record rr = null;
			DaoSession ret = null;
			try {
				rr = recordFactory.getRecord();
				ret = new DaoSession(rr);
				return ret;
			} catch (Exception e) {
				// A Record obtained before the failure is closed here, because no DaoSession is
				// returned to take ownership of it.
				if (rr != null) {
					try {
						rr.close();
					} catch (Exception ee) {
					}
				}
				throw new SeltanexDaoException(e);
			}
		}
		throw new SeltanexDaoException("初期化されていないか、条件が不正です");
	}

	/**
	 * Recordを取得.
	 * 
	 * @return Record
	 * @throws SeltanexDaoException
	 */
	public Record getRecord() throws SeltanexDaoException {
		if (recordFactory != null) {
			Record ret = null;
			try {
				ret = recordFactory.getRecord();
				return ret;
			} catch (Exception e) {
				if (ret != null) {
					try {
						ret.close();
					} catch (Exception ee) {
					}
				}
				throw new SeltanexDaoException(e);
			}
		}
		throw new SeltanexDaoException("初期化されていないか、条件が不正です");
	}
}
