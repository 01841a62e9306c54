/*
 * Sits under SaJCRException, so a catch of repository failures or of SaBasicException also takes
 * it; the constructors just delegate.
 */
package com.sydador.exception;

/**
 * An unknown or broken document class.
 */
public class SaDDCException extends SaJCRException {

	private static final long serialVersionUID = 1L;

	public SaDDCException(String message) {
		super(message);
	}

	public SaDDCException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaDDCException(Throwable cause) {
		super(cause);
	}
}
