/*
 * Subclass of IException with only the default constructor, so it has no message or cause.
 */
package com.pelvafen.parking.exception;

/**
 * 请求超时
 */
public class TimeoutException extends IException {

	private static final long serialVersionUID = 1L;

}
