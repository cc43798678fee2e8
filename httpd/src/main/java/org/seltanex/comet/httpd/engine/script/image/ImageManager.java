package org.seltanex.comet.httpd.engine.script.image;

import org.seltanex.dbm.MDbm;

/**
 * イメージ操作の管理.
 */
public class ImageManager {
	/**
	 * コンストラクタ.
	 */
	private ImageManager() {
	}

	/**
	 * イメージ操作を取得.
	 * 
	 * @param mdbm イメージを格納するMDbmを設定します.
	 * @return ImageOp イメージ操作が返されます. MDbmがnullの場合はnullが返されます.
	 */
	public static final ImageOp getImageOp(MDbm mdbm) {
		if (mdbm == null) {
			return null;
		}
		return new ImageOp(mdbm);
	}
}
