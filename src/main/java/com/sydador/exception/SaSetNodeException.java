/*
 * Repository write failure under SaJCRException; SaUniqueConstraintViolationException narrows it,
 * and the three constructors only delegate to the superclass.
 */
package com.sydador.exception;

/**
 * A node could not be written.
 */
public class SaSetNodeException extends SaJCRException {

	private static final long serialVersionUID = 1L;

	public SaSetNodeException(String message) {
		super(message);
	}

	public SaSetNodeException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaSetNodeException(Throwable cause) {
		super(cause);
	}
}
