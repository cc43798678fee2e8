/*
 * Builds test databases: factory opens a record factory for the driver and URL with user sa and an
 * empty password. create runs the table SQL generated from INI text on one record, then commits.
 */
package org.seltanex.dao;

import org.seltanex.conf.Config;
import org.seltanex.dao.dbms.Record;
import org.seltanex.dao.dbms.RecordFactory;
import org.seltanex.dao.dbms.ctbl.Table;
import org.seltanex.dao.dbms.kind.SupportKind;

/**
 * テスト用のデータベース準備.
 */
public class TestDb {
	/**
	 * RecordFactoryを作成.
	 */
	public static RecordFactory factory(SupportKind kind, String driver, String url) throws Exception {
		RecordFactory ret = new RecordFactory();
		ret.create(kind, false, driver, url, "sa", "", 5, false, null);
		return ret;
	}

	/**
	 * Tableの作成SQLを実行(存在しないテーブルのdropは無視).
	 */
	public static void create(RecordFactory factory, Table table, String ini) throws Exception {
		Record r = factory.getRecord();
		try {
			// The script is split on both ";" and newlines, because some DBMS outputs end
			// statements only with a newline.
			for (String sql : table.createTable(new Config(ini)).split("[;\n]")) {
				if ((sql = sql.trim()).length() <= 0) {
					continue;
				}
				try {
					r.executeUpdate(sql);
				} catch (Exception e) {
					// A failing drop is ignored, since the table may not exist yet; any other
					// failure is rethrown before commit.
					if (sql.startsWith("drop") == false) {
						throw e;
					}
				}
			}
			r.commit();
		} finally {
			r.close();
		}
	}
}
