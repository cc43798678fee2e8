/*
 * Supplies fixed server identity strings as static methods; the combined server names are built
 * from the name, version and date getters, so changing one getter changes every composite string.
 */
package org.seltanex.comet.httpd;

/**
 * powered by版定義.
 *
 */
public class HttpdVersionDef {
	private HttpdVersionDef() {
	}

	/**
	 * Name情報を取得.
	 * 
	 * @return
	 */
	public static final String getName() {
		return "SeltanexComet";
	}

	/**
	 * バージョン情報を取得.
	 * 
	 * @return
	 */
	public static final String getVersion() {
		return "b1.18";
	}

	/**
	 * バージョン日付を取得.
	 * 
	 * @return
	 */
	public static final String getDate() {
		return "2008/05/23";
	}

	/**
	 * 版権情報の取得.
	 * 
	 * @return
	 */
	public static final String getCopyright() {
		return "Copyright (c) 2007 Example Author, Inc. All Rights Reserved.";
	}

	/**
	 * サーバー名情報を取得.
	 * 
	 * @return
	 */
	public static final String getServerName() {
		return getName() + "-" + getVersion();
	}

	/**
	 * クライアントに表示するサーバー名情報を取得.
	 * 
	 * @return
	 */
	public static final String getPrintServerName() {
		// The version appears twice: once after the hyphen and again inside the brackets, ahead of
		// the date.
		return getName() + "-" + getVersion() + "[ver." + getVersion() + " " + getDate() + "]";
	}

}
