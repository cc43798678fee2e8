package org.seltanex.comet.httpd.engine.script;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;

import org.seltanex.comet.httpd.engine.script.dao.MetaJson;
import org.seltanex.comet.httpd.engine.script.image.ImageOp;
import org.seltanex.dao.dbms.Record;

/**
 * スクリプトから利用するベースモデル.
 */
public interface BaseModel {
	/** オブジェクトのクリア処理. */
	public void clear();

	/** コミット処理. */
	public void commit() throws Exception;

	/** ロールバック処理. */
	public void rollback() throws Exception;

	/** インスタンス生成チェック. */
	public boolean isCreate();

	/** [BaseModelImpl]であるかチェックする. */
	public boolean isType();

	/** スクリプトコンテクストを取得. */
	public ScriptContext getScriptContext();

	/** ImageOpの取得. */
	public ImageOp getImageOp();

	/** レコードデータを取得. */
	public Record getRecord();

	/** モデルのメタ情報を取得. */
	public MetaJson getMeta(String model) throws Exception;

	/** モデルのメタ情報をJson形式で取得. */
	public HashMap<String, Object> getMetaByJson(String model) throws Exception;

	/** モデルに対するセーブ実行. */
	public Long save(String model, HashMap<String, Object> args) throws Exception;

	/** モデルに対するアップデート実行. */
	public void update(String model, String where, ArrayList<Object> args) throws Exception;

	/** モデルに対するリムーブ実行. */
	public void remove(String model, ImageOp im, ArrayList<String> delJoins, Map<String, List<String>> srcJoin,
		String where, ArrayList<Object> args) throws Exception;

	/** モデルに対するデータ指定のリムーブ実行. */
	public void removeData(String model, ImageOp im, ArrayList<String> delJoins, Map<String, List<String>> srcJoin,
		HashMap<String, Object> args) throws Exception;

	/** モデルに対するFind検索実行. */
	public List<Map<String, Object>> find(String model, Map<String, String> join, Map<String, List<String>> srcJoin,
		String where, ArrayList<Object> args) throws Exception;

	/** モデルに対するLimit検索実行. */
	public List<Map<String, Object>> limit(String model, Map<String, String> join, Map<String, List<String>> srcJoin,
		int offset, int limit, String where, ArrayList<Object> args) throws Exception;

	/** モデルに対するFirst検索実行. */
	public List<Map<String, Object>> first(String model, Map<String, String> join, Map<String, List<String>> srcJoin,
		String where, ArrayList<Object> args) throws Exception;

	/** モデルに対するカウント取得. */
	public int count(String model, String where, ArrayList<Object> args) throws Exception;

	/** sql分を実行. */
	public Object sql(String sql) throws Exception;

	/** executionUpdateを実行. */
	public int executionUpdate(String sql) throws Exception;

	/** DAOに対するデバックモードを取得しているかチェック. */
	public boolean isDebug();
}
