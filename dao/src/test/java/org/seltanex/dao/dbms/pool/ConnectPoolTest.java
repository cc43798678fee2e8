/*
 * Checks the connection pool behind RecordFactory: closed records return their connection for
 * reuse, a full pool still hands out connections, and named pools are registered, looked up,
 * refused and removed.
 */
package org.seltanex.dao.dbms.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.Test;
import org.seltanex.dao.TestDb;
import org.seltanex.dao.dbms.Record;
import org.seltanex.dao.dbms.RecordFactory;
import org.seltanex.dao.dbms.kind.KindByH2;

/**
 * コネクションプール.
 */
public class ConnectPoolTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory H2 database while pooled connections open and close.
	 */
	private static final String URL = "jdbc:h2:mem:pool;DB_CLOSE_DELAY=-1";

	/**
	 * H2's SESSION_ID() tells which physical connection a record is using.
	 */
	private static Object sessionId(Record r) throws Exception {
		ResultSet rs = r.executeQuery("select SESSION_ID()");
		rs.next();
		return rs.getObject(1);
	}

	@Test
	public void closedRecordIsPooledAndTakenAgain() throws Exception {
		RecordFactory factory = TestDb.factory(new KindByH2(), "org.h2.Driver", URL);
		try {
			ConnectManager man = factory.getConnectionManager();
			// The maximum is the 5 passed by TestDb.factory.
			assertEquals(5, man.getMax());
			Record r = factory.getRecord();
			Connection old = r.getConnection();
			Object first = sessionId(r);
			assertEquals(1, man.getActives());
			r.close();
			assertEquals(0, man.getActives());
			r = factory.getRecord();
			// An equal session id shows the closed record's connection was pooled and handed out
			// again.
			assertEquals(first, sessionId(r));
			// 閉じた接続の再closeは、次の利用者の接続を解放しない.
			old.close();
			assertEquals(1, man.getActives());
			r.close();
		} finally {
			factory.clear();
		}
	}

	@Test
	public void aFullPoolHandsOutAnUnpooledConnection() throws Exception {
		RecordFactory factory = TestDb.factory(new KindByH2(), "org.h2.Driver", URL);
		try {
			// Six records are one more than the maximum of 5. The active count stays at 5, so the
			// sixth connection is outside the pool.
			Record[] r = new Record[6];
			for (int i = 0; i < r.length; i++) {
				r[i] = factory.getRecord();
			}
			assertEquals(5, factory.getConnectionManager().getActives());
			for (int i = 0; i < r.length; i++) {
				r[i].close();
			}
		} finally {
			factory.clear();
		}
	}

	@Test
	public void namedPools() throws Exception {
		ConnectPoolFactory f = ConnectPoolFactory.getInstance();
		f.add("main", URL, "sa", "", 5);
		try {
			// The lookup trims the name, so " main " finds "main".
			assertEquals(URL, f.get(" main ").getURL());
			assertTrue(Arrays.asList(f.getNames()).contains("main"));
			try {
				f.add("main", URL, "sa", "", 5);
				fail();
			} catch (IllegalArgumentException e) {
			}
			try {
				// A maximum of 128 is refused, and no pool is registered under that name.
				f.add("large", URL, "sa", "", 128);
				fail();
			} catch (IllegalArgumentException e) {
			}
			assertNull(f.get("large"));
			// 名前で取得したラッパーの破棄は、登録済みのプールを破棄しない.
			f.get("main").finalize();
			assertEquals(URL, f.get("main").getURL());
		} finally {
			f.remove("main");
		}
		// Once removed, the name no longer resolves.
		assertNull(f.get("main"));
	}
}
