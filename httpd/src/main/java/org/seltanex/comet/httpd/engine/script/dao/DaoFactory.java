package org.seltanex.comet.httpd.engine.script.dao;

import org.seltanex.dao.dbms.DbUtil;
import org.seltanex.dao.dbms.MetaColumn;
import org.seltanex.dao.dbms.Record;

/**
 * モデル毎のDAOを生成.
 */
public class DaoFactory {
	/**
	 * DAOを取得.
	 * 
	 * @param record Recordを設定します.
	 * @param model モデル名を設定します.
	 * @return Dao DAOが返されます. モデルのテーブルが存在しない場合はnullが返されます.
	 */
	public Dao getDao(Record record, String model) {
		MetaColumn meta;
		try {
			meta = record.getMetaColumn(DbUtil.convertJavaNameByDBName(model));
		} catch (Exception e) {
			return null;
		}
		return new Dao(model, meta);
	}
}
