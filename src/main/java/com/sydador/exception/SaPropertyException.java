/*
 * Repository failure under SaJCRException, apart from the node and content write exceptions; the
 * constructors pass message and cause up unchanged.
 */
package com.sydador.exception;

/**
 * A property value was refused.
 */
public class SaPropertyException extends SaJCRException {

	private static final long serialVersionUID = 1L;

	public SaPropertyException(String message) {
		super(message);
	}

	public SaPropertyException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaPropertyException(Throwable cause) {
		super(cause);
	}
}
