/*
 * Deepest folder failure: under SaFolderException, SaSystemException and SaBasicException, so a
 * handler for any of those also takes it; constructors only delegate.
 */
package com.sydador.exception;

/**
 * A folder of that name exists already.
 */
public class SaFolderAlreadyExistsException extends SaFolderException {

	private static final long serialVersionUID = 1L;

	public SaFolderAlreadyExistsException(String message) {
		super(message);
	}

	public SaFolderAlreadyExistsException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaFolderAlreadyExistsException(Throwable cause) {
		super(cause);
	}
}
