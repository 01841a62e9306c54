package com.sydador.exception;

/**
 * The connection failed during an operation; it may be repeated.
 */
public class SaConnectException extends SaJCRException {

	private static final long serialVersionUID = 1L;

	public SaConnectException(String message) {
		super(message);
	}

	public SaConnectException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaConnectException(Throwable cause) {
		super(cause);
	}
}
