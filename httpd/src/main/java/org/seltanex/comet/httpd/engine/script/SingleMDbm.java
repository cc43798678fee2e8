/*
 * Holds one process-wide MDbm handle, created on the first createMDbm call and handed out by
 * getMDbm. Both calls go through synchronized methods on the single instance, so a reader sees the
 * handle only after creation has finished.
 */
package org.seltanex.comet.httpd.engine.script;

import java.net.InetAddress;

import org.seltanex.comet.conf.IniFile;
import org.seltanex.conf.ConvIniParam;
import org.seltanex.dbm.MDbm;
import org.seltanex.dbm.MDbmManager;
import org.seltanex.dbm.service.client.MDbmDriverManager;
import org.seltanex.manager.GlobalManager;

public class SingleMDbm {
	private MDbm mdbm = null;
	
	// インスタンス.
	private static final SingleMDbm SNGL = new SingleMDbm();
	
	// コンストラクタ.
	private SingleMDbm() {
	}
	
	// インスタンス取得.
	public static final SingleMDbm getInstance() {
		return SNGL;
	}
	
	/**
	 * MDbmを生成.
	 * 
	 * @param console
	 * @param mode
	 * @return
	 */
	public boolean createMDbm(boolean console, boolean mode) throws Exception {
		return privateCreateMDbm(console, mode);
	}
	
	/**
	 * MDbmを取得.
	 * 
	 * @return
	 * @throws Exception
	 */
	public MDbm getMDbm() throws Exception {
		return privateGetMDbm();
	}
	
	/**
	 * MDbmを生成.
	 * 
	 * @param console
	 * @param mode
	 * @return
	 * @throws Exception
	 */
	private synchronized boolean privateCreateMDbm(boolean console, boolean mode) throws Exception {
		// Only the first call creates the handle and returns true; later calls keep the existing
		// handle, whatever their arguments, and return false.
		if(mdbm == null) {
			if (!console) {
				mdbm = MDbmManager.getInstance().getMDbm(mode);
			} else {
				IniFile config = (IniFile)(GlobalManager.getInstance().get(
					"CONFIG_MANAGER"));
				// When the mdbm flag is off, the handle stays null yet true is still returned, so
				// getMDbm then yields null.
				if (ConvIniParam.getBoolean(config.get("mdbm", "flag", 0))) {
					InetAddress addr = ConvIniParam.getInetAddress(config
						.get("mdbm", "bind-addr", 0));
					int port = ConvIniParam.getInt(config.get("mdbm",
						"bind-port", 0));
					// A missing bind address falls back to the loopback address, and any negative
					// port is normalised to -1.
					if (addr == null) {
						addr = InetAddress.getByName("127.0.0.1");
					}
					if (port <= -1) {
						port = -1;
					}
					mdbm = MDbmDriverManager.getConnection(addr, port);
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * MDbmを取得.
	 * 
	 * @return
	 */
	private synchronized MDbm privateGetMDbm() {
		return mdbm;
	}

}
