package com.sydador.exception;

/**
 * A lock could not be set or removed.
 */
public class SaLockException extends SaBasicException {

	private static final long serialVersionUID = 1L;

	public SaLockException(String message) {
		super(message);
	}

	public SaLockException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaLockException(Throwable cause) {
		super(cause);
	}
}
