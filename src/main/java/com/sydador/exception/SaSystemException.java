package com.sydador.exception;

/**
 * A failure of the system: connection, server or an unexpected error.
 */
public class SaSystemException extends SaBasicException {

	private static final long serialVersionUID = 1L;

	public SaSystemException(String message) {
		super(message);
	}

	public SaSystemException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaSystemException(Throwable cause) {
		super(cause);
	}
}
