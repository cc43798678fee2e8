/*
 * A daemon thread sweeps the pool's connection array every five seconds and clears entries that
 * are not in use and have been idle longer than the delete time. The constructor clamps that time
 * and starts the thread at once. Each check holds the pool's lock, taken from
 * OnePoolManager.getSync, and then the connection's own lock, always in that order. destroy or an
 * interrupt sets exitFlag, which the loop sees only after the current pass.
 */
package org.seltanex.dao.dbms.pool;

/**
 * プールされたコネクションを監視する、ワーキングスレッド.
 */
class PoolThread extends Thread {
	/** 最少作業スリープ時間. **/
	private static final long SLEEP_TIME = (1000 * 5);
	/** 最少接続時間. **/
	private static final long MIN_TIME = (1000 * 60 * 1);
	/** 最大接続時間. **/
	private static final long MAX_TIME = (1000 * 60 * 30);
	/** デフォルト接続時間. **/
	private static final long DEF_TIME = (1000 * 60 * 5);
	/** コネクションを削除する時間. **/
	private long deleteTime = -1;
	/** 処理対象となるコネクションファクトリ. **/
	private OnePoolManager factory = null;
	/** 同期オブジェクト. **/
	private Object sync = null;
	/** 終了フラグ. **/
	private volatile boolean exitFlag = false;

	@SuppressWarnings("unused")
	private PoolThread() {
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param factory
	 */
	public PoolThread(final OnePoolManager factory)
		throws IllegalArgumentException {
		// The default delete time is five minutes.
		this(DEF_TIME, factory);
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param time
	 * @param factory
	 */
	public PoolThread(long time, final OnePoolManager factory)
		throws IllegalArgumentException {

		// 引数チェック.
		if (factory == null) {
			throw new IllegalArgumentException("引数は不正です");
		}

		// 削除時間をチェック.
		if (time <= MIN_TIME) {
			time = MIN_TIME;
		} else if (time >= MAX_TIME) {
			time = MAX_TIME;
		}
		deleteTime = time;

		// 設定値をセット.
		this.factory = factory;
		exitFlag = false;
		// Sharing the pool's lock keeps the array read and the exit checks in step with the pool.
		sync = factory.getSync();

		// スレッド開始(プロセスの終了を妨げない).
		setDaemon(true);
		// The thread starts inside the constructor, after all fields are set, so run sees them
		// initialised.
		start();
	}

	/**
	 * ファイナライズ.
	 * 
	 * @exception
	 */
	protected final void finalize() throws Exception {
		destroy();
	}

	/**
	 * 使用終了.
	 */
	public void destroy() {
		// The exit takes effect only after the running pass, so it can lag by a sleep plus a scan.
		synchronized (sync) {
			exitFlag = true;
		}
		deleteTime = -1;
		factory = null;
	}

	/**
	 * コネクションを削除する時間を取得.
	 * 
	 * @return
	 */
	public long getDeleteTime() {
		return deleteTime;
	}

	/**
	 * スレッドが生きてるかチェック.
	 * 
	 * @return
	 */
	public boolean isThread() {
		return isAlive();
	}

	/**
	 * スレッド処理.
	 */
	public void run() {
		boolean stopFlag = false;
		while (!stopFlag) {
			execution();
			synchronized (sync) {
				if (exitFlag) {
					stopFlag = true;
				}
			}
		}
	}

	/**
	 * スレッド実行実体.
	 */
	private final void execution() {
		PoolConnection[] cons = null;
		PoolConnection con = null;
		try {
			// スリープ処理.
			Thread.sleep(SLEEP_TIME);

			long tm = -1;
			synchronized (sync) {
				tm = deleteTime;

				// プールファクトリーを取得.
				cons = factory.getArrays();
			}

			// プールされているコネクションチェック.
			int len = cons.length;
			for (int i = 0; i < len; i++) {
				// The 30 ms pause per entry spreads out the time the pool lock is held.
				Thread.sleep(30);
				synchronized (sync) {
					if ((con = cons[i]) == null) {
						continue;
					}
					synchronized (con.getSync()) {

						// 未使用で、最終使用日（アクセス日) が、削除時間以上の場合.
						if (!con.isUse() && con.getLastAccessTime() + tm < System
							.currentTimeMillis()) {
							con = null;
							cons[i] = null;
						}
					}
					con = null;
				}
			}
		} catch (InterruptedException ie) {
			// An interrupt ends the loop at its next exit check.
			synchronized (sync) {
				exitFlag = true;
			}
		} catch (Exception e) {
		}
	}
}
