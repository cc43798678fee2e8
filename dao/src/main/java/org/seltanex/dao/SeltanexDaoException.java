/*
 * Unchecked exception used throughout the DAO: SeltanexDao throws it for invalid arguments and
 * wraps other failures in it as the cause.
 */
package org.seltanex.dao;

/**
 * SeltanexDao用のException.
 * 
 */
public class SeltanexDaoException extends RuntimeException {
	private static final long serialVersionUID = 5305984758120200280L;
	/**
	 * コンストラクタ.
	 */
	public SeltanexDaoException() {
		super();
	}
	/**
	 * コンストラクタ.
	 * @param message
	 */
	public SeltanexDaoException(String message) {
		super(message);
	}
	/**
	 * コンストラクタ.
	 * @param e
	 */
	public SeltanexDaoException(Exception e) {
		super(e);
	}
}
