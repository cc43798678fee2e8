/*
 * Runs a server-side script on one shared Nashorn engine and returns what it printed. The run is
 * wrapped in a base-model transaction that commits on success and rolls back on any exception.
 */
package org.seltanex.comet.httpd.engine;

import java.io.StringWriter;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.SimpleScriptContext;

import org.seltanex.comet.httpd.HttpdRequest;
import org.seltanex.comet.httpd.engine.script.BaseModelImpl;
import org.seltanex.dao.DaoSessionFactory;

/**
 * サーバサイドJavaScriptの実行.
 */
public class EvalJavascript {
	/** スクリプトエンジン(Nashorn). **/
	private static final ScriptEngine ENGINE = new ScriptEngineManager().getEngineByName("nashorn");

	/**
	 * コンストラクタ.
	 */
	private EvalJavascript() {
	}

	/**
	 * JavaScriptを実行して、出力内容を取得.
	 * 
	 * @param request リクエストを設定します.
	 * @param js スクリプトを設定します.
	 * @return String スクリプトの出力内容が返されます.
	 * @throws Exception
	 */
	public static final String convert(HttpdRequest request, String js) throws Exception {
		StringWriter out = new StringWriter();
		ScriptContext context = new SimpleScriptContext();
		// Fresh bindings for each call keep one request's script globals out of the next, while
		// the engine itself is shared.
		context.setBindings(ENGINE.createBindings(), ScriptContext.ENGINE_SCOPE);
		context.setWriter(out);
		BaseModelImpl model = new BaseModelImpl();
		try {
			model.create(true, context, DaoSessionFactory.getInstance().getRecord());
			context.setAttribute("request", request, ScriptContext.ENGINE_SCOPE);
			context.setAttribute("baseModel", model, ScriptContext.ENGINE_SCOPE);
			ENGINE.eval(js, context);
			// Commit only after eval returns; an exception skips it and goes to rollback instead.
			model.commit();
		} catch (Exception e) {
			model.rollback();
			throw e;
		} finally {
			// Runs on both paths, after commit or after rollback.
			model.clear();
		}
		return out.toString();
	}
}
