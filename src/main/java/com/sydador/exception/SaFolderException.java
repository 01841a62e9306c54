/*
 * Groups folder failures under SaSystemException; the name, already-exists and not-allowed folder
 * exceptions extend it, and its constructors just delegate.
 */
package com.sydador.exception;

/**
 * A folder operation failed.
 */
public class SaFolderException extends SaSystemException {

	private static final long serialVersionUID = 1L;

	public SaFolderException(String message) {
		super(message);
	}

	public SaFolderException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaFolderException(Throwable cause) {
		super(cause);
	}
}
