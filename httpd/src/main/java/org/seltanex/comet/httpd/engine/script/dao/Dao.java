package org.seltanex.comet.httpd.engine.script.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.seltanex.dao.DaoSession;
import org.seltanex.dao.DeleteJoinPlugin;
import org.seltanex.dao.SeltanexDao;
import org.seltanex.dao.dbms.MetaColumn;
import org.seltanex.dao.dbms.Record;

/**
 * 1つのモデルに対するDAO.
 * <p>
 * 呼び出し毎にDaoSessionを作成し、SeltanexDaoで処理します.
 * Recordのコミット・クローズは呼び出し元で行います.
 * </p>
 */
public class Dao {
	/** モデル名. **/
	private final String model;
	/** メタカラム. **/
	private final MetaColumn meta;

	/**
	 * コンストラクタ.
	 * 
	 * @param model モデル名を設定します.
	 * @param meta メタカラムを設定します.
	 */
	public Dao(String model, MetaColumn meta) {
		this.model = model;
		this.meta = meta;
	}

	/**
	 * メタ情報を取得.
	 * 
	 * @return MetaJson メタ情報が返されます.
	 */
	public MetaJson getMeta() {
		return new MetaJson(meta);
	}

	/**
	 * セーブ.
	 * 
	 * @param record Recordを設定します.
	 * @param args 保存内容を設定します. 採番されたidが設定されます.
	 * @return boolean [true]の場合、保存されました.
	 * @throws Exception
	 */
	public boolean save(Record record, HashMap<String, Object> args) throws Exception {
		DaoSession session = new DaoSession(record, model, meta);
		try {
			SeltanexDao.getInstance().save(session, model, args);
			return true;
		} finally {
			session.clear();
		}
	}

	/**
	 * アップデート.
	 * 
	 * @param record Recordを設定します.
	 * @param where set句を設定します.
	 * @param args パラメータを設定します.
	 * @throws Exception
	 */
	public void update(Record record, String where, ArrayList<Object> args) throws Exception {
		DaoSession session = new DaoSession(record, model, meta);
		try {
			SeltanexDao.getInstance().update(session, model, where, toArray(args));
		} finally {
			session.clear();
		}
	}

	/**
	 * where条件でリムーブ.
	 * 
	 * @param record Recordを設定します.
	 * @param im 関連データの削除プラグインを設定します.
	 * @param delJoins 削除プラグインに渡すカラム名を設定します.
	 * @param srcJoin 関連して削除するモデルとカラムを設定します.
	 * @param where where条件を設定します.
	 * @param args パラメータを設定します.
	 * @throws Exception
	 */
	public void remove(Record record, DeleteJoinPlugin im, ArrayList<String> delJoins,
		Map<String, List<String>> srcJoin, String where, ArrayList<Object> args) throws Exception {
		DaoSession session = new DaoSession(record, model, meta);
		try {
			SeltanexDao.getInstance().delete(session, im, delJoins, srcJoin, model, where, toArray(args));
		} finally {
			session.clear();
		}
	}

	/**
	 * データ指定でリムーブ.
	 * 
	 * @param record Recordを設定します.
	 * @param im 関連データの削除プラグインを設定します.
	 * @param delJoins 削除プラグインに渡すカラム名を設定します.
	 * @param srcJoin 関連して削除するモデルとカラムを設定します.
	 * @param args 削除対象のデータを設定します.
	 * @throws Exception
	 */
	public void remove(Record record, DeleteJoinPlugin im, ArrayList<String> delJoins,
		Map<String, List<String>> srcJoin, HashMap<String, Object> args) throws Exception {
		DaoSession session = new DaoSession(record, model, meta);
		try {
			SeltanexDao.getInstance().delete(session, im, delJoins, srcJoin, model, args);
		} finally {
			session.clear();
		}
	}

	/**
	 * 検索.
	 * 
	 * @param record Recordを設定します.
	 * @param join 結合条件を設定します.
	 * @param srcJoin 多対多の結合条件を設定します.
	 * @param where where条件を設定します.
	 * @param args パラメータを設定します.
	 * @return List&lt;Map&lt;String, Object&gt;&gt; 検索結果が返されます.
	 * @throws Exception
	 */
	public List<Map<String, Object>> find(Record record, Map<String, String> join,
		Map<String, List<String>> srcJoin, String where, ArrayList<Object> args) throws Exception {
		return limit(record, join, srcJoin, -1, -1, where, args);
	}

	/**
	 * 範囲指定の検索.
	 * 
	 * @param record Recordを設定します.
	 * @param join 結合条件を設定します.
	 * @param srcJoin 多対多の結合条件を設定します.
	 * @param offset 検索開始位置を設定します.
	 * @param limit 検索件数を設定します.
	 * @param where where条件を設定します.
	 * @param args パラメータを設定します.
	 * @return List&lt;Map&lt;String, Object&gt;&gt; 検索結果が返されます.
	 * @throws Exception
	 */
	public List<Map<String, Object>> limit(Record record, Map<String, String> join,
		Map<String, List<String>> srcJoin, int offset, int limit, String where, ArrayList<Object> args)
		throws Exception {
		DaoSession session = new DaoSession(record, model, meta);
		try {
			return SeltanexDao.getInstance().find(session, join, srcJoin, model, where, offset, limit, toArray(args));
		} finally {
			session.clear();
		}
	}

	/**
	 * 先頭1件の検索.
	 * 
	 * @param record Recordを設定します.
	 * @param join 結合条件を設定します.
	 * @param srcJoin 多対多の結合条件を設定します.
	 * @param where where条件を設定します.
	 * @param args パラメータを設定します.
	 * @return List&lt;Map&lt;String, Object&gt;&gt; 検索結果(最大1件)が返されます.
	 * @throws Exception
	 */
	public List<Map<String, Object>> first(Record record, Map<String, String> join,
		Map<String, List<String>> srcJoin, String where, ArrayList<Object> args) throws Exception {
		return limit(record, join, srcJoin, 0, 1, where, args);
	}

	/**
	 * 件数取得.
	 * 
	 * @param record Recordを設定します.
	 * @param where where条件を設定します.
	 * @param args パラメータを設定します.
	 * @return int 件数が返されます.
	 * @throws Exception
	 */
	public int count(Record record, String where, ArrayList<Object> args) throws Exception {
		DaoSession session = new DaoSession(record, model, meta);
		try {
			return SeltanexDao.getInstance().count(session, model, where, toArray(args));
		} finally {
			session.clear();
		}
	}

	// パラメータを配列に変換(nullはパラメータ無し).
	private static final Object[] toArray(ArrayList<Object> args) {
		return (args == null) ? (Object[]) null : args.toArray();
	}
}
