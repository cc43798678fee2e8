/*
 * Checks BaseRecord transactions, scrolling and parameter checks on an in-memory Derby database
 * with the Derby kind, where boolean columns are not supported.
 */
package org.seltanex.dao.dbms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.seltanex.dao.TestDb;
import org.seltanex.dao.dbms.kind.KindByDerby;

/**
 * RecordFactoryからのBaseRecord(Derby: boolean非サポート).
 */
public class BaseRecordTest {
	private RecordFactory factory;

	@Before
	public void before() throws Exception {
		factory = TestDb.factory(new KindByDerby(), "org.apache.derby.jdbc.EmbeddedDriver",
			"jdbc:derby:memory:rec;create=true");
		Record r = factory.getRecord();
		try {
			// The drop fails when no flag table exists yet, so its error is ignored.
			r.executeUpdate("drop table flag");
		} catch (Exception e) {
		}
		// val is CHAR(1) because Boolean values are written into a character column here.
		r.executeUpdate("create table flag(num INT, val CHAR(1))");
		r.commit();
		r.close();
	}

	@After
	public void after() {
		factory.clear();
	}

	/**
	 * Inserts one row and then commits, rolls back, or does neither before close, and returns the
	 * update count.
	 */
	private int insert(int no, boolean commit, boolean rollback) throws Exception {
		Record r = factory.getRecord();
		int ret = r.executeUpdate("insert into flag(num, val) values (?, ?)", new Object[] { no, Boolean.TRUE });
		if (commit) {
			r.commit();
		} else if (rollback) {
			r.rollback();
		}
		r.close();
		return ret;
	}

	private String select() throws Exception {
		Record r = factory.getRecord();
		try {
			ResultSet rs = r.executeQuery("select num, val from flag order by num", (Object[]) null);
			StringBuilder buf = new StringBuilder();
			while (rs.next()) {
				buf.append(rs.getInt(1)).append(rs.getString(2)).append(" ");
			}
			return buf.toString();
		} finally {
			r.close();
		}
	}

	@Test
	public void commitKeepsRollbackAndCloseDiscard() throws Exception {
		assertEquals(1, insert(1, true, false));
		insert(2, false, true);
		insert(3, false, false);
		// Only row 1 was committed. Row 2 was rolled back and row 3 was closed without a commit,
		// so "11 " is num 1 followed by val "1", the stored form of Boolean.TRUE.
		assertEquals("11 ", select());
	}

	@Test
	public void selectedRowsScrollBack() throws Exception {
		insert(1, true, false);
		insert(2, true, false);
		Record r = factory.getRecord();
		try {
			ResultSet rs = r.executeQuery("select num from flag order by num", (Object[]) null);
			// last() and previous() succeed only on a scrollable result set, so this shows queries
			// return one.
			assertTrue(rs.last());
			assertTrue(rs.previous());
			assertEquals(1, rs.getInt(1));
		} finally {
			r.close();
		}
	}

	@Test
	public void unsupportedParameterIsRefused() throws Exception {
		Record r = factory.getRecord();
		try {
			// A short parameter is refused with IllegalArgumentException rather than being bound.
			r.executeUpdate("insert into flag(num, val) values (?, ?)", new Object[] { (short) 1, "0" });
			fail();
		} catch (IllegalArgumentException e) {
		} finally {
			r.close();
		}
	}
}
