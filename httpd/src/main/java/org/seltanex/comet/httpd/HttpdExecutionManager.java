package org.seltanex.comet.httpd;

/**
 * HTTPリクエストの実行管理.
 */
public interface HttpdExecutionManager {
	/**
	 * HTTP GETリクエストの実行.
	 * 
	 * @param request リクエストを設定します.
	 * @return HttpdResponse レスポンスが返されます. 存在しない場合はnullが返されます.
	 * @throws Exception
	 */
	public HttpdResponse get(HttpdRequest request) throws Exception;

	/**
	 * パスの最終更新日を取得.
	 * 
	 * @param path URLパスを設定します.
	 * @return long 最終更新日が返されます. 存在しない場合は-1が返されます.
	 */
	public long getFileTime(String path);

	/**
	 * パスが存在するかチェック.
	 * 
	 * @param path URLパスを設定します.
	 * @return boolean [true]の場合、パスは存在します.
	 */
	public boolean isPath(String path);

	/**
	 * パスの読み込み権限をチェック.
	 * 
	 * @param path URLパスを設定します.
	 * @return boolean [true]の場合、読み込み可能です.
	 */
	public boolean isRead(String path);
}
