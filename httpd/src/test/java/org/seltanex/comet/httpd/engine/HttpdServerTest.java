/*
 * Starts the HTTP server once for the class against a config and public files written under the
 * working directory, then drives it over real sockets through TestHttp and checks status codes,
 * headers, bodies and the database and MDbm state left behind. The setup picks a free port, writes
 * an H2 in-memory database config with autocommit off, waits until the port accepts, then runs
 * setup.js to create the tables. Every test depends on that setup having finished. All tests share
 * one server, one database and one MDbm.
 */
package org.seltanex.comet.httpd.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.seltanex.comet.httpd.HttpdHeader;
import org.seltanex.comet.httpd.HttpdRequest;
import org.seltanex.comet.httpd.engine.script.SingleMDbm;
import org.seltanex.dao.DaoSessionFactory;
import org.seltanex.dao.dbms.Record;
import org.seltanex.dbm.MDbm;

/**
 * mainで起動したサーバ(作業ディレクトリ: target/home).
 */
public class HttpdServerTest {
	/**
	 * JavaScript prelude prepended to scripts: args copies its arguments into a
	 * java.util.ArrayList for bind parameters, and row builds a map holding a single title entry
	 * for save.
	 */
	private static final String LIB = "var ArrayList = Java.type('java.util.ArrayList');\n"
		+ "function args() { var a = new ArrayList(); for (var i = 0; i < arguments.length; i++) a.add(arguments[i]); return a; }\n"
		+ "function row(t) { var m = new java.util.HashMap(); m.put('title', t); return m; }\n";
	/**
	 * Chosen once in start and used by every test to reach the server.
	 */
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 asks the OS for a free port; the socket is closed at once so the server can bind
		// that same number.
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		// keep-alive-timeout=5 and keep-alive-count=10 are what keepsTheConnectionAlive expects in
		// the Keep-Alive header; DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive between
		// connections, so tables made by setup.js persist.
		TestHttp.write("conf/comet.ini", "[httpd]\nport=" + port + "\nkeep-alive-timeout=5\nkeep-alive-count=10\n"
			+ "[db]\nadapter=h2\ndriver=org.h2.Driver\nurl=jdbc:h2:mem:comet;DB_CLOSE_DELAY=-1\nuser=sa\npasswd=\n"
			+ "autocommit=false\n[mdbm]\nflag=false\n");
		TestHttp.write("public/index.html", "<p>top</p>");
		TestHttp.write("public/a.txt", "text");
		// Served for the request "/dir/" in servesPublicFiles and keepsTheConnectionAlive.
		TestHttp.write("public/dir/index.htm", "<p>dir</p>");
		// Stored under img, yet servesPublicFiles expects it at "/favicon.ico".
		TestHttp.write("public/img/favicon.ico", "icon");
		TestHttp.write("public/hello.js", "print('hello ' + request.getUrlPath());");
		// The photo rows get image_id 101 and 102, the same keys
		// removingRowsRemovesTheirImagesOnCommit puts into the MDbm.
		TestHttp.write("public/setup.js", "baseModel.executionUpdate('create table memo(id BIGINT NOT NULL, title VARCHAR(255), primary key(id))');\n"
			+ "baseModel.executionUpdate('create sequence memo_id_seq');\n"
			+ "baseModel.executionUpdate('create table photo(id BIGINT NOT NULL, title VARCHAR(255), image_id BIGINT, primary key(id))');\n"
			+ "baseModel.executionUpdate(\"insert into photo values (1, 'one', 101)\");\n"
			+ "baseModel.executionUpdate(\"insert into photo values (2, 'two', 102)\");\n");
		// Trace of the expected output: a and b are saved; find by title a prints 1; limit ordered
		// by id prints b; count prints 2; b becomes c; first by b's id prints c; the meta prints
		// VARCHAR; the second sql row prints c; a is removed and count prints 1.
		TestHttp.write("public/models.js", LIB
			+ "var a = baseModel.save('memo', row('a')), b = baseModel.save('memo', row('b'));\n"
			+ "print(baseModel.find('memo', null, null, 'where title=?', args('a')).size());\n"
			+ "print(baseModel.limit('memo', null, null, 1, 1, 'order by id', null).get(0).get('title'));\n"
			+ "print(baseModel.count('memo', null, null));\n"
			+ "baseModel.update('memo', 'title=? where id=?', args('c', b));\n"
			+ "print(baseModel.first('memo', null, null, 'where id=?', args(b)).get(0).get('title'));\n"
			+ "print(baseModel.getMetaByJson('memo').get('title'));\n"
			+ "print(baseModel.sql('select title from memo order by id').get(1).get('title'));\n"
			+ "baseModel.remove('memo', null, null, null, 'where id=?', args(a));\n"
			+ "print(baseModel.count('memo', null, null));\n");
		// The save succeeds but getMeta on a table that does not exist fails, so the test expects
		// 500 and no row x in memo.
		TestHttp.write("public/fail.js", LIB + "baseModel.save('memo', row('x'));\nbaseModel.getMeta('nothing');\n");
		// Template whose %s is the photo title; remove passes the image op and the imageId column,
		// so the matching rows' images are removed as well.
		String remove = LIB + "baseModel.remove('photo', baseModel.getImageOp(), args('imageId'), null, 'where title=?', args('%s'));\n";
		TestHttp.write("public/one/remove.js", String.format(remove, "one"));
		// The throw after the remove makes the request fail, so the photo row and image 102 are
		// expected to remain.
		TestHttp.write("public/two/remove.js", String.format(remove, "two") + "throw 'stop';\n");

		// A daemon thread so the running server does not keep the JVM alive after the tests; a
		// startup error is only printed.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					HttpdServer.main(new String[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.setDaemon(true);
		t.start();
		// Polls every 100 ms until a connect succeeds; after more than 100 failures (about ten
		// seconds) the last connect error is rethrown.
		for (int i = 0; ; i++) {
			try {
				new Socket("localhost", port).close();
				break;
			} catch (Exception e) {
				if (i > 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		assertEquals(200, TestHttp.get(port, "/setup.js").state);
	}

	/**
	 * Reads the titles of a table ordered by id, each followed by a space, e.g. "c " for one row,
	 * and closes the record in finally.
	 */
	private static String titles(String table) throws Exception {
		Record r = DaoSessionFactory.getInstance().getRecord();
		try {
			ResultSet rs = r.executeQuery("select title from " + table + " order by id");
			StringBuilder buf = new StringBuilder();
			while (rs.next()) {
				buf.append(rs.getString(1)).append(" ");
			}
			return buf.toString();
		} finally {
			r.close();
		}
	}

	@Test
	public void servesPublicFiles() throws Exception {
		TestHttp r = TestHttp.get(port, "/a.txt");
		assertEquals(200, r.state);
		assertEquals("text", r.body);
		assertEquals("4", r.header.get("content-length"));
		assertEquals("text/plain", r.header.get("content-type"));
		assertTrue(r.header.get("set-cookie").startsWith(HttpdDef.SESSION_NAME + "="));
		// Sending back the Last-Modified value as If-Modified-Since must yield 304.
		assertEquals(304, TestHttp.send(port, "GET /a.txt HTTP/1.1\r\nIf-Modified-Since: "
			+ r.header.get("last-modified") + "\r\n")[0].state);
		assertEquals("<p>top</p>", TestHttp.get(port, "/").body);
		assertEquals("<p>dir</p>", TestHttp.get(port, "/dir/").body);
		assertEquals("icon", TestHttp.get(port, "/favicon.ico").body);
	}

	@Test
	public void aPublicAreaOutsideTheWorkingDirectoryGivesTheUrlPath() throws Exception {
		TestHttp.write("other/public/b.txt", "b");
		// Builds the request directly rather than over a socket, to run HttpdPublicManager with
		// "other" as its home.
		HttpdRequest request = new HttpdRequest("GET", "/b.txt", new HttpdHeader(), 5, 10);
		new HttpdPublicManager("other").get(request);
		assertEquals("/b.txt", request.getUrlPath());
	}

	@Test
	public void answersErrorStates() throws Exception {
		assertEquals(404, TestHttp.get(port, "/missing.txt").state);
		// A path climbing above the public area is refused with 403 instead of reaching the
		// config.
		assertEquals(403, TestHttp.get(port, "/../conf/comet.ini").state);
		// POST to a static file gives 405; the error page body is checked for the server name.
		TestHttp r = TestHttp.send(port, "POST /a.txt HTTP/1.1\r\nContent-Length: 0\r\n")[0];
		assertEquals(405, r.state);
		assertTrue(r.body.contains("SeltanexComet"));
	}

	@Test
	public void keepsTheConnectionAlive() throws Exception {
		// Both requests share one connection, so the remaining max drops from 10 to 9 on the
		// second response.
		TestHttp[] r = TestHttp.send(port, "GET /a.txt HTTP/1.1\r\n", "GET /dir/ HTTP/1.1\r\n");
		assertEquals("keep-alive", r[0].header.get("connection"));
		assertEquals("timeout=5, max=10", r[0].header.get("keep-alive"));
		assertEquals("timeout=5, max=9", r[1].header.get("keep-alive"));
		assertEquals("<p>dir</p>", r[1].body);
	}

	@Test
	public void runsServerSideJavascript() throws Exception {
		TestHttp r = TestHttp.get(port, "/hello.js");
		assertEquals("hello /hello.js\n", r.body);
		// Content-Length must be the UTF-8 byte count of the script output, not its char count.
		assertEquals(String.valueOf(r.body.getBytes("UTF8").length), r.header.get("content-length"));
	}

	@Test
	public void scriptModelsWorkAndAFailureRollsBack() throws Exception {
		assertEquals("1\nb\n2\nc\nVARCHAR\nc\n1\n", TestHttp.get(port, "/models.js").body);
		assertEquals(500, TestHttp.get(port, "/fail.js").state);
		// Only c remains: models.js removed a, and the x saved by fail.js was rolled back.
		assertEquals("c ", titles("memo"));
	}

	@Test
	public void removingRowsRemovesTheirImagesOnCommit() throws Exception {
		MDbm mdbm = SingleMDbm.getInstance().getMDbm();
		mdbm.put(101L, new byte[] { 1 });
		mdbm.put(102L, new byte[] { 2 });
		// Committed so both images exist before either script runs.
		mdbm.commit();
		assertEquals(200, TestHttp.get(port, "/one/remove.js").state);
		assertNull(mdbm.get(101L));
		assertEquals(500, TestHttp.get(port, "/two/remove.js").state);
		assertNotNull(mdbm.get(102L));
		assertEquals("two ", titles("photo"));
	}
}
