/*
 * Narrows SaSetNodeException, so code catching failed node writes or any SaJCRException also takes
 * it unless it catches this type first; constructors only delegate.
 */
package com.sydador.exception;

/**
 * A unique field value exists already.
 */
public class SaUniqueConstraintViolationException extends SaSetNodeException {

	private static final long serialVersionUID = 1L;

	public SaUniqueConstraintViolationException(String message) {
		super(message);
	}

	public SaUniqueConstraintViolationException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaUniqueConstraintViolationException(Throwable cause) {
		super(cause);
	}
}
