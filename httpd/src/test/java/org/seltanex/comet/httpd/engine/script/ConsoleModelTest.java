package org.seltanex.comet.httpd.engine.script;

import static org.junit.Assert.assertNull;

import java.net.InetAddress;

import org.junit.Test;
import org.seltanex.comet.conf.IniFile;
import org.seltanex.comet.httpd.engine.TestHttp;
import org.seltanex.dao.dbms.RecordFactory;
import org.seltanex.dao.dbms.kind.KindByH2;
import org.seltanex.dbm.MDbm;
import org.seltanex.dbm.service.client.MDbmDriverManager;
import org.seltanex.manager.GlobalManager;

/**
 * コンソール形式のBaseModelImpl(SingleMDbmを持つため、専用のJVMで実行).
 */
public class ConsoleModelTest {
	@Test
	public void consoleModelTakesTheMDbmServerOfTheConfig() throws Exception {
		TestHttp.write("conf/console.ini", "[mdbm]\nflag=true\nbind-addr=\nbind-port=7001\n");
		GlobalManager.getInstance().put("CONFIG_MANAGER", new IniFile("conf/console.ini"));
		// The connection is not in transaction mode, so the put below is stored at once, with no
		// commit.
		MDbm server = MDbmDriverManager.getConnection(InetAddress.getByName("127.0.0.1"), 7001);
		server.put(5L, "image");
		RecordFactory factory = new RecordFactory();
		factory.create(new KindByH2(), false, "org.h2.Driver", "jdbc:h2:mem:console", "sa", "", 5, false, null);
		try {
			BaseModelImpl model = new BaseModelImpl();
			model.create(false, null, factory.getRecord());
			model.getImageOp().remove(5L);
			// The assertion that follows expects the removal to have reached the server by the
			// time clear returns.
			model.clear();
			assertNull(server.get(5L));
		} finally {
			// Releases the H2 factory even when the assertion fails.
			factory.clear();
		}
	}
}
