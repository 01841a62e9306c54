/*
 * Checked exception directly under SaBasicException, beside the repository and folder branches;
 * its constructors only pass their arguments up.
 */
package com.sydador.exception;

/**
 * A database query failed.
 */
public class SaDBException extends SaBasicException {

	private static final long serialVersionUID = 1L;

	public SaDBException(String message) {
		super(message);
	}

	public SaDBException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaDBException(Throwable cause) {
		super(cause);
	}
}
