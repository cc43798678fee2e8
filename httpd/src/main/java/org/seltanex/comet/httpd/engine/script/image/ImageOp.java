package org.seltanex.comet.httpd.engine.script.image;

import org.seltanex.dao.DeleteJoinPlugin;
import org.seltanex.dbm.MDbm;

/**
 * MDbmに格納されたイメージの操作.
 */
public class ImageOp implements DeleteJoinPlugin {
	/** イメージを格納するMDbm. **/
	private final MDbm mdbm;
	/** MDbmの操作が失敗した場合はfalse. **/
	private boolean write = true;

	/**
	 * コンストラクタ.
	 * 
	 * @param mdbm イメージを格納するMDbmを設定します.
	 */
	ImageOp(MDbm mdbm) {
		this.mdbm = mdbm;
	}

	/**
	 * 指定idのイメージを削除.
	 * 
	 * @param id イメージのidを設定します.
	 * @throws Exception
	 */
	public void remove(long id) throws Exception {
		try {
			mdbm.remove(new Long(id));
		} catch (Exception e) {
			write = false;
			throw e;
		}
	}

	/**
	 * コミット処理.
	 * 
	 * @throws Exception
	 */
	public void commit() throws Exception {
		try {
			mdbm.commit();
		} catch (Exception e) {
			write = false;
			throw e;
		}
	}

	/**
	 * ロールバック処理.
	 * 
	 * @throws Exception
	 */
	public void rollback() throws Exception {
		try {
			mdbm.rollback();
		} catch (Exception e) {
			write = false;
			throw e;
		}
	}

	/**
	 * 書き込み状態をチェック.
	 * 
	 * @return boolean [true]の場合、MDbmの操作は全て成功しています.
	 */
	public boolean isWrite() {
		return write;
	}
}
