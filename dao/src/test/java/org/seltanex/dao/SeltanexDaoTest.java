/*
 * Exercises SeltanexDao on a fresh in-memory H2 database for each test, with tables built from the
 * INI text. The session comes from the DaoSessionFactory singleton once the record factory has
 * been set on it. Model and column names are passed in Java form (userInfo, imageId) and stored in
 * snake_case (user_info, image_id).
 */
package org.seltanex.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.seltanex.dao.dbms.RecordFactory;
import org.seltanex.dao.dbms.ctbl.TableH2;
import org.seltanex.dao.dbms.kind.KindByH2;

/**
 * DaoSessionFactory上のSeltanexDao(H2).
 */
public class SeltanexDaoTest {
	/**
	 * user_info has update_time and optimistic_lock columns, which ExecutionDao detects by name.
	 * item.user_id holds a user_info id for the join tests.
	 */
	private static final String INI = "[user_info]\nname=char,not null\nage=int\nimage_id=long\n"
		+ "create_time=timestamp\nupdate_time=timestamp\noptimistic_lock=long\n"
		+ "[item]\ntitle=char\nuser_id=long\n";
	/**
	 * The static counter gives each test its own database name (orm0, orm1, ...), so each test
	 * starts with an unused database.
	 */
	private static int no = 0;
	private final SeltanexDao dao = SeltanexDao.getInstance();
	private RecordFactory factory;
	private DaoSession session;

	@Before
	public void before() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the tables
		// made by TestDb.create are still there for the session.
		factory = TestDb.factory(new KindByH2(), "org.h2.Driver", "jdbc:h2:mem:orm" + (no++) + ";DB_CLOSE_DELAY=-1");
		TestDb.create(factory, new TableH2(), INI);
		// The factory must be set on the singleton before getDaoSession, which hands out a session
		// over it.
		DaoSessionFactory.getInstance().setRecordFactory(factory);
		session = DaoSessionFactory.getInstance().getDaoSession();
	}

	@After
	public void after() {
		session.destroy();
		factory.clear();
	}

	private Map<String, Object> user(String name, int age, long imageId) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("name", name);
		m.put("age", age);
		m.put("imageId", imageId);
		return dao.save(session, "userInfo", m);
	}

	private Map<String, Object> item(String title, Object userId) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("title", title);
		m.put("userId", userId);
		return dao.save(session, "item", m);
	}

	@Test
	public void saveInsertsThenUpdatesUnderOptimisticLock() throws Exception {
		Map<String, Object> u = user("taro", 20, 1);
		Object id = u.get("id");
		// On a fresh table, the first insert gets id 1 and the next gets id 2.
		assertEquals(Long.valueOf(1), id);
		assertEquals(Long.valueOf(2), user("jiro", 30, 2).get("id"));
		assertNotNull(u.get("createTime"));
		assertNotNull(u.get("updateTime"));
		// An insert fills createTime and updateTime and starts optimisticLock at 1.
		assertEquals(Long.valueOf(1), u.get("optimisticLock"));

		// The copy keeps optimisticLock 1. After the update raises the row to 2, saving this copy
		// must throw OptimisticLockException and write nothing.
		HashMap<String, Object> stale = new HashMap<String, Object>(u);
		u.put("name", "hanako");
		dao.save(session, "userInfo", u);
		assertEquals(Long.valueOf(2), u.get("optimisticLock"));
		Map<String, Object> row = dao.find(session, null, null, "userInfo", "where id=?", id).get(0);
		assertEquals("hanako", row.get("name"));
		assertEquals(Long.valueOf(2), row.get("optimisticLock"));
		try {
			dao.save(session, "userInfo", stale);
			fail();
		} catch (OptimisticLockException e) {
		}
		// The failed save added no row, so only taro and jiro are counted.
		assertEquals(2, dao.count(session, "userInfo"));
	}

	@Test
	public void updateAddsUpdateTime() throws Exception {
		Map<String, Object> u = user("taro", 20, 1);
		Timestamp before = (Timestamp) u.get("updateTime");
		// The pause lets the new update_time be strictly later than the insert time.
		Thread.sleep(5);
		dao.update(session, "userInfo", "age=? where id=?", 31, u.get("id"));
		Map<String, Object> row = dao.find(session, null, null, "userInfo", "where id=?", u.get("id")).get(0);
		assertEquals(31, row.get("age"));
		assertTrue(((Timestamp) row.get("updateTime")).after(before));
		// update_timeで始まるset句には、update_timeを追加しない.
		Timestamp given = Timestamp.valueOf("2020-01-02 03:04:05");
		// Because the set clause begins with update_time, the given timestamp is kept instead of
		// the current time.
		dao.update(session, "userInfo", "update_time=?, age=? where id=?", given, 32, u.get("id"));
		row = dao.find(session, null, null, "userInfo", "where id=?", u.get("id")).get(0);
		assertEquals(given, row.get("updateTime"));
	}

	@Test
	public void findWithOffsetLimitJoinAndSrcJoin() throws Exception {
		Object taro = user("taro", 20, 1).get("id");
		user("jiro", 30, 2);
		user("saburo", 40, 3);
		item("a", taro);
		item("b", taro);

		assertEquals(2, dao.find(session, null, null, "userInfo", "where age>=?", 30).size());
		// With offset 1 and limit 1 over rows ordered by id, only the second row (jiro) is
		// returned.
		List<Map<String, Object>> page = dao.find(session, null, null, "userInfo", "order by id", 1, 1, (Object[]) null);
		assertEquals(1, page.size());
		assertEquals("jiro", page.get(0).get("name"));
		// Only ages 20 and 30 are below 35.
		assertEquals(2, dao.count(session, "userInfo", "where age<?", 35));

		HashMap<String, String> join = new HashMap<String, String>();
		join.put("userId", "userInfo");
		// The join map names column userId and model userInfo, so the found item carries the
		// owning user's row map under userId.
		Map<String, Object> joined = dao.find(session, join, null, "item", "where title=?", "a").get(0);
		assertEquals("taro", ((Map<?, ?>) joined.get("userId")).get("name"));

		HashMap<String, List<String>> srcJoin = new HashMap<String, List<String>>();
		srcJoin.put("item", Arrays.asList("userId"));
		// The source join collects the item rows whose userId points at this user; here that is
		// both a and b under "$Item_userId".
		Map<String, Object> owner = dao.find(session, null, srcJoin, "userInfo", "where id=?", taro).get(0);
		assertEquals(2, ((List<?>) owner.get("$Item_userId")).size());
	}

	@Test
	public void deleteRemovesSrcJoinRowsAndCallsPlugin() throws Exception {
		Map<String, Object> taro = user("taro", 20, 7);
		user("jiro", 30, 8);
		user("saburo", 40, 9);
		item("a", taro.get("id"));
		// Item b points at id 99, which no user has, so it survives both deletes.
		item("b", Long.valueOf(99));
		final ArrayList<Long> removed = new ArrayList<Long>();
		DeleteJoinPlugin plugin = new DeleteJoinPlugin() {
			public void remove(long id) {
				removed.add(id);
			}
		};
		ArrayList<String> delJoins = new ArrayList<String>(Arrays.asList("imageId"));
		HashMap<String, List<String>> srcJoin = new HashMap<String, List<String>>();
		srcJoin.put("item", Arrays.asList("userId"));

		// Deleting taro passes his imageId 7 to the plugin and removes item a through the source
		// join, leaving item b alone.
		dao.delete(session, plugin, delJoins, srcJoin, "userInfo", taro);
		assertEquals(Arrays.asList(7L), removed);
		assertEquals(1, dao.count(session, "item"));
		// The where-clause delete removes jiro and passes imageId 8, leaving only saburo.
		dao.delete(session, plugin, delJoins, null, "userInfo", "where name=?", "jiro");
		assertEquals(Arrays.asList(7L, 8L), removed);
		assertEquals(1, dao.count(session, "userInfo"));
	}
}
