/*
 * Unchecked exception that SeltanexDao throws when a model's optimistic_lock value no longer
 * matches the value stored for its row.
 */
package org.seltanex.dao;

/**
 * 楽観的ロック例外.
 * 
 */
public class OptimisticLockException extends SeltanexDaoException {
	private static final long serialVersionUID = 4326422624509864527L;
	/**
	 * コンストラクタ.
	 */
	public OptimisticLockException() {
		super();
	}
	/**
	 * コンストラクタ.
	 * @param message
	 */
	public OptimisticLockException(String message) {
		super(message);
	}
	/**
	 * コンストラクタ.
	 * @param e
	 */
	public OptimisticLockException(Exception e) {
		super(e);
	}
}
