package org.seltanex.comet.httpd.engine.script;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;

import org.seltanex.comet.httpd.engine.script.dao.Dao;
import org.seltanex.comet.httpd.engine.script.dao.DaoFactory;
import org.seltanex.comet.httpd.engine.script.dao.MetaJson;
import org.seltanex.comet.httpd.engine.script.image.ImageManager;
import org.seltanex.comet.httpd.engine.script.image.ImageOp;
import org.seltanex.dao.ExecutionDao;
import org.seltanex.dao.SeltanexDaoException;
import org.seltanex.dao.dbms.Record;
import org.seltanex.manager.GlobalManager;

/**
 * スクリプトベースモデルの実装.
 *
 */
public class BaseModelImpl implements BaseModel {

	// レコードデータです.
	private Record record = null;

	// アプリ用のスクリプトコンテクストデータです.
	private ScriptContext context = null;
	
	// イメージ変換ユーティリティです.
	private ImageOp imageOp = null;

	// インスタンス生成フラグ.
	private boolean createFlag = false;

	/**
	 * Garbage collection runs clear(), which commits and closes the record.
	 */
	@Override
	protected void finalize() throws Exception {
		clear();
	}

	/**
	 * 初期化処理.
	 * 
	 * @param record
	 * @throws Exception
	 */
	public synchronized void create(boolean mode, ScriptContext context, Record record)
		throws Exception {
		// A null record is rejected; context may be null.
		if(record == null) {
			throw new IOException("Recordは不正です");
		}
		this.record = record;
		this.context = context;
		// With mode true, the non-console MDbm is requested in transactional mode when autocommit
		// is off. Otherwise the console form is requested. Only the first call that builds the
		// shared MDbm has any effect.
		if (mode) {
			SingleMDbm.getInstance().createMDbm(
				false, !record.getConnection().getAutoCommit());
		} else {
			SingleMDbm.getInstance().createMDbm(true, false);
		}
		imageOp = ImageManager.getImageOp(SingleMDbm.getInstance().getMDbm());
		// Set last, so a failure above leaves the model reported as not created.
		createFlag = true;
	}

	/**
	 * オブジェクトのクリア処理.
	 */
	public void clear() {
		// clear commits rather than rolls back. Every failure is swallowed, so the fields are
		// always reset afterwards.
		if(imageOp != null) {
			try {imageOp.commit();} catch(Exception e) {}
		}
		if(record != null) {
			try{record.commit();}catch(Exception e){}
			try{record.close();}catch(Exception e){}
		}
		record = null;
		context = null;
		imageOp = null;
		createFlag = false;
	}
	
	/**
	 * コミット処理.
	 * 
	 * @throws Exception
	 */
	public void commit() throws Exception {
		// Does nothing before create. checkCommit runs before either commit, so a bad image or
		// record state commits neither. The image commits before the record.
		if (createFlag) {
			checkCommit();
			if(imageOp != null) {
				imageOp.commit();
			}
			record.commit();
		}
	}

	/**
	 * ロールバック処理.
	 * 
	 * @throws Exception
	 */
	public void rollback() throws Exception {
		// Image rollback failures are ignored so the record rollback still runs. Record rollback
		// failures propagate.
		if (createFlag) {
			if(imageOp != null) {
				try {imageOp.rollback();} catch(Exception e) {}
			}
			if(record != null) {
				record.rollback();
			}
		}
	}

	/**
	 * インスタンス生成チェック.
	 * 
	 * @return boolean
	 */
	public synchronized boolean isCreate() {
		// Synchronized together with create, so a caller sees the flag only after create has
		// finished.
		return createFlag;			
	}

	/**
	 * [BaseModelImpl]であるかチェックする.
	 * 
	 * @return boolean ここがtrueの場合BaseModelImplとみなします.
	 */
	public boolean isType() {
		return true;
	}

	/**
	 * スクリプトコンテクストを取得.
	 * 
	 * @return ScriptContext スクリプトコンテクストを取得.
	 */
	public ScriptContext getScriptContext() {
		return context;
	}

	/**
	 * ImageOpの取得.
	 * @return
	 */
	public ImageOp getImageOp() {
		return imageOp;
	}
	
	/**
	 * レコードデータを取得.
	 * 
	 * @return Record レコード情報.
	 */
	public Record getRecord() {
		return record;
	}

	/**
	 * モデルのメタ情報を取得.
	 * 
	 * @model String MODEL名(テーブル名).
	 * @return MetaJson メタ情報を取得します.
	 */
	@SuppressWarnings("unchecked")
	public MetaJson getMeta(String model) throws Exception {
		checkCreate();
		DaoFactory factory = getDaoFactory();
		Dao dao = factory.getDao(record, model);
		// Only getMeta turns a missing DAO into a model-not-found error.
		if(dao == null) {
			throw new SeltanexDaoException("対象のModel情報[" + model + "]は存在しません");
		}
		return dao.getMeta();
	}

	/**
	 * モデルのメタ情報をJson形式で取得.
	 * 
	 * @model String MODEL名(テーブル名).
	 * @return HashMap&lt;String,Object&gt; メタ情報をJsonで取得します.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getMetaByJson(String model)
			throws Exception {
		checkCreate();
		MetaJson meta = getMeta(model);
		return meta.getJson();
	}

	/**
	 * モデルに対するセーブ実行.
	 * 
	 * @model String MODEL名(テーブル名).
	 * @param HashMap
	 *            <String, Object> 更新対象のMapを設定します.
	 * @return Long セーブで追加された、idを取得します.
	 */
	@SuppressWarnings("unchecked")
	public Long save(String model, HashMap<String, Object> args)
			throws Exception {
		checkCreate();
		DaoFactory factory = getDaoFactory();
		Dao dao = factory.getDao(record, model);
		// A failed save returns -1 and does not read an id.
		if(dao.save(record, args) == false){
			return new Long(-1);
		}
		// The id is read back from args after save. A String id is parsed, so "12" becomes 12.
		Object ret = args.get("id");
		if(ret != null && ret instanceof String) {
			ret = new Long((String)ret);
		}
		return (Long)ret;
	}

	/**
	 * モデルに対するアップデート実行.
	 * 
	 * @model String MODEL名(テーブル名).
	 * @param String
	 *            where条件を設定します.
	 * @param ArrayList
	 *            <Object> where条件の？に対する、data情報を設定します.
	 */
	public void update(String model, String where, ArrayList<Object> args)
			throws Exception {
		checkCreate();
		DaoFactory factory = getDaoFactory();
		Dao dao = factory.getDao(record, model);
		dao.update(record, where, args);
	}
	
	/**
	 * モデルに対するリムーブ実行.
	 * 
	 * @model String MODEL名(テーブル名).
	 * @param String
	 *            where条件を設定します.
	 * @param ArrayList
	 *            <Object> where条件の？に対する、data情報を設定します.
	 */
	public void remove(String model, ImageOp im, ArrayList<String> delJoins, Map<String, List<String>> srcJoin, String where, ArrayList<Object> args)
			throws Exception {
		checkCreate();
		DaoFactory factory = getDaoFactory();
		Dao dao = factory.getDao(record, model);
		dao.remove(record, im, delJoins, srcJoin, where, args);
	}
	
	/**
	 * モデルに対するデータ指定のリムーブ実行.
	 */
	public void removeData(String model, ImageOp im, ArrayList<String> delJoins, Map<String, List<String>> srcJoin, HashMap<String, Object> args)
		throws Exception {
		checkCreate();
		DaoFactory factory = getDaoFactory();
		Dao dao = factory.getDao(record, model);
		dao.remove(record, im, delJoins, srcJoin, args);
	}

	/**
	 * モデルに対するFind検索実行.
	 * 
	 * @model String MODEL名(テーブル名).
	 * @join 検索時のjoin条件を指定します.
	 * @param String
	 *            where条件を設定します.
	 * @param ArrayList
	 *            <Object> where条件の？に対する、data情報を設定します.
	 * @return List<Map<String, Object>> 検索結果を返します.
	 */
	public List<Map<String, Object>> find(String model, Map<String, String> join, Map<String, List<String>> srcJoin, String where, ArrayList<Object> args)
			throws Exception {
		checkCreate();
		DaoFactory factory = getDaoFactory();
		Dao dao = factory.getDao(record, model);
		return dao.find(record, join, srcJoin, where, args);
	}

	/**
	 * モデルに対するLimit検索実行.
	 * 
	 * @model String MODEL名(テーブル名).
	 * @param int
	 *            offset 検索開始位置を設定します.
	 * @param int
	 *            limit 検索の終了位置を設定します.
	 * @join 検索時のjoin条件を指定します.
	 * @param String
	 *            where条件を設定します.
	 * @param ArrayList
	 *            <Object> where条件の？に対する、data情報を設定します.
	 * @return List<Map<String, Object>> 検索結果を返します.
	 */
	public List<Map<String, Object>> limit(String model, Map<String, String> join, Map<String, List<String>> srcJoin,
		int offset, int limit, String where, ArrayList<Object> args)
					throws Exception {
		checkCreate();
		DaoFactory factory = getDaoFactory();
		Dao dao = factory.getDao(record, model);
		return dao.limit(record, join, srcJoin, offset, limit, where, args);
	}

	/**
	 * モデルに対するFirst検索実行.
	 * 
	 * @model String MODEL名(テーブル名).
	 * @join 検索時のjoin条件を指定します.
	 * @param String
	 *            where条件を設定します.
	 * @param ArrayList
	 *            <Object> where条件の？に対する、data情報を設定します.
	 * @return List<Map<String, Object>> 検索結果を返します.
	 */
	public List<Map<String, Object>> first(String model, Map<String, String> join, Map<String, List<String>> srcJoin,
		String where, ArrayList<Object> args)
			throws Exception {
		checkCreate();
		DaoFactory factory = getDaoFactory();
		Dao dao = factory.getDao(record, model);
		return dao.first(record, join, srcJoin, where, args);
	}

	/**
	 * モデルに対するカウント取得.
	 * 
	 * @model String MODEL名(テーブル名).
	 * @param String
	 *            where条件を設定します.
	 * @param ArrayList
	 *            <Object> where条件の？に対する、data情報を設定します.
	 * @return int カウント数を表示します.
	 */
	public int count(String model, String where, ArrayList<Object> args)
			throws Exception {
		checkCreate();
		DaoFactory factory = getDaoFactory();
		Dao dao = factory.getDao(record, model);
		return dao.count(record, where, args);
	}

	/**
	 * sql分を実行.
	 * 
	 * @param sql
	 *            sql文.
	 * @return Object 結果を格納
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public Object sql(String sql) throws Exception {
		return ExecutionDao.executionStatement(record, sql);
	}
	
	/**
	 * executionUpdateを実行.
	 * 
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public int executionUpdate(String sql) throws Exception {
		checkCreate();
		return record.executeUpdate(sql);
	}

	/**
	 * DAOに対するデバックモードを取得しているかチェック.
	 * 
	 * @return boolean
	 */
	public boolean isDebug() {
		// Returns false when no record is set, for example before create or after clear.
		if (record != null) {
			return record.isDebug();
		}
		return false;
	}

	// DAOファクトリを取得.
	@SuppressWarnings("unchecked")
	private DaoFactory getDaoFactory() {
		// The factory is looked up in the global registry under "DAO_FACTORY" on every call.
		return (DaoFactory)GlobalManager.getInstance().get("DAO_FACTORY");
	}

	/**
	 * 生成チェック. インスタンス化されていない場合は例外.
	 * 
	 * @throws Exception
	 */
	private void checkCreate() throws Exception {
		if(isCreate() == false) {
			throw new IOException("BaseModelは生成されていません");
		}
	}
	
	/**
	 * 書き込み状態チェック.
	 * @throws Exception
	 */
	private void checkCommit() throws Exception {
		// Checked in this order: image writable, then record present, then record usable. Any
		// failure aborts the commit.
		if(imageOp != null && !imageOp.isWrite()) {
			throw new IOException("イメージトランザクションエラー");
		}
		if(record == null) {
			throw new IOException("レコードは利用できません");
		}
		if(!record.isUse()) {
			throw new IOException("レコード処理エラー");
		}
	}
}
