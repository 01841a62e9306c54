package com.sydador.connector.pool.exceptions;

/**
 * Exception that is thrown when the session pool cannot be cleared or shut down.
 */
public class FactoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public FactoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
