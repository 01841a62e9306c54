package com.sydador.exception;

/**
 * The user is not logged on, or may not do what was asked.
 */
public class SaAuthenticationException extends SaBasicException {

	private static final long serialVersionUID = 1L;

	public SaAuthenticationException(String message) {
		super(message);
	}

	public SaAuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaAuthenticationException(Throwable cause) {
		super(cause);
	}
}
