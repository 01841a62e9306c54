/*
 * Checked exception directly under SaBasicException, so a handler for SaBasicException also takes
 * it; each constructor only passes its arguments up.
 */
package com.sydador.exception;

/**
 * A barcode could not be sent.
 */
public class SaBarcodeException extends SaBasicException {

	private static final long serialVersionUID = 1L;

	public SaBarcodeException(String message) {
		super(message);
	}

	public SaBarcodeException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaBarcodeException(Throwable cause) {
		super(cause);
	}
}
