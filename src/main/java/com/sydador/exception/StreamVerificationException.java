package com.sydador.exception;

/**
 * A content stream did not arrive as it was described.
 */
public class StreamVerificationException extends SaBasicException {

	private static final long serialVersionUID = 1L;

	public StreamVerificationException(String message) {
		super(message);
	}

	public StreamVerificationException(String message, Throwable cause) {
		super(message, cause);
	}

	public StreamVerificationException(Throwable cause) {
		super(cause);
	}
}
