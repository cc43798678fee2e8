package org.seltanex.dao;

/** 関連データの削除を行うプラグイン情報. **/
public interface DeleteJoinPlugin {
	/**
	 * 削除<br>
	 * 関連情報の削除処理を行います.<br>
	 * <br>
	 * @param beforeId		対象のID値を設定します.<br>
	 * @exception Exception		例外.<br>
	 */
	public void remove(long beforeId) throws Exception;
}
