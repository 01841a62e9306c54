package com.sydador.exception;

/**
 * Base of the failures of a repository operation on a node.
 */
public class SaJCRException extends SaBasicException {

	private static final long serialVersionUID = 1L;

	public SaJCRException(String message) {
		super(message);
	}

	public SaJCRException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaJCRException(Throwable cause) {
		super(cause);
	}
}
