/*
 * Checked exception base with the four usual constructor forms; background task bodies may throw
 * it, and BaseController passes it to onException.
 */
package com.pelvafen.parking.exception;

/**
 * 应用内所有异常的基类
 */
public class IException extends Exception {

	private static final long serialVersionUID = 1L;

	public IException() {
		super();
	}

	public IException(String message) {
		super(message);
	}

	public IException(Exception cause) {
		super(cause);
	}

	public IException(String message, Exception cause) {
		super(message, cause);
	}

}
