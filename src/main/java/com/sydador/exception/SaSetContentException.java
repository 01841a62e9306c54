package com.sydador.exception;

/**
 * The content of a node could not be written.
 */
public class SaSetContentException extends SaJCRException {

	private static final long serialVersionUID = 1L;

	public SaSetContentException(String message) {
		super(message);
	}

	public SaSetContentException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaSetContentException(Throwable cause) {
		super(cause);
	}
}
