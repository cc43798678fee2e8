/*
 * Checks id numbering on two DBMS kinds: Derby reads the id back after the insert, and HSQLDB
 * takes it from a sequence. Both must give consecutive ids that find the saved row again.
 */
package org.seltanex.dao;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.seltanex.dao.dbms.RecordFactory;
import org.seltanex.dao.dbms.ctbl.Table;
import org.seltanex.dao.dbms.ctbl.TableDerby;
import org.seltanex.dao.dbms.ctbl.TableHSql;
import org.seltanex.dao.dbms.kind.KindByDerby;
import org.seltanex.dao.dbms.kind.KindByHSql;
import org.seltanex.dao.dbms.kind.SupportKind;

/**
 * 各DBMSのid採番(Derbyは挿入後のid、HSQLDBはシーケンス).
 */
public class DialectIdTest {
	private static final String INI = "[book]\ntitle=char,not null\n";

	/**
	 * Creates the book table, saves two titles through SeltanexDao, and reads each generated id
	 * from the map that save returns.
	 */
	private void saveTwo(SupportKind kind, Table table, String driver, String url) throws Exception {
		RecordFactory factory = TestDb.factory(kind, driver, url);
		TestDb.create(factory, table, INI);
		DaoSession session = new DaoSession(factory.getRecord());
		try {
			SeltanexDao dao = SeltanexDao.getInstance();
			Long[] ids = new Long[2];
			for (int i = 0; i < 2; i++) {
				HashMap<String, Object> m = new HashMap<String, Object>();
				m.put("title", "t" + i);
				ids[i] = (Long) dao.save(session, "book", m).get("id");
			}
			// The first id plus one must equal the second id, for example 1 and 2 on a fresh
			// table.
			assertEquals(ids[0] + 1, ids[1].longValue());
			Map<String, Object> row = dao.find(session, null, null, "book", "where id=?", ids[1]).get(0);
			assertEquals("t1", row.get("title"));
		} finally {
			// The cleanup runs in finally, so the session and pool are released even when an
			// assertion fails.
			session.destroy();
			factory.clear();
		}
	}

	@Test
	public void derbyTakesTheInsertedId() throws Exception {
		// With create=true, the in-memory Derby database named ids is created on first connect.
		saveTwo(new KindByDerby(), new TableDerby(), "org.apache.derby.jdbc.EmbeddedDriver",
			"jdbc:derby:memory:ids;create=true");
	}

	@Test
	public void hsqldbTakesTheSequence() throws Exception {
		saveTwo(new KindByHSql(), new TableHSql(), "org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:ids");
	}
}
