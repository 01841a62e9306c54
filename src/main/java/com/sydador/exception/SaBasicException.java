/*
 * Root checked type of the connector: it extends Exception directly, and its three constructors
 * pass a message, a cause or both straight up.
 */
package com.sydador.exception;

/**
 * Base of the connector's checked exceptions.
 */
public class SaBasicException extends Exception {

	private static final long serialVersionUID = 1L;

	public SaBasicException(String message) {
		super(message);
	}

	public SaBasicException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * With only a cause, Throwable takes the cause's toString as the message.
	 */
	public SaBasicException(Throwable cause) {
		super(cause);
	}
}
