/*
 * Checked exception directly under SaBasicException, outside the repository and system branches;
 * its constructors only hand their arguments up.
 */
package com.sydador.exception;

/**
 * A SAP URL could not be resolved.
 */
public class SaSapUrlException extends SaBasicException {

	private static final long serialVersionUID = 1L;

	public SaSapUrlException(String message) {
		super(message);
	}

	public SaSapUrlException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaSapUrlException(Throwable cause) {
		super(cause);
	}
}
