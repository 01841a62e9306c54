/*
 * Folder failure under SaFolderException and SaSystemException, so catching either also takes it;
 * the three constructors pass message and cause up unchanged.
 */
package com.sydador.exception;

/**
 * A folder name is not allowed.
 */
public class SaFolderNameException extends SaFolderException {

	private static final long serialVersionUID = 1L;

	public SaFolderNameException(String message) {
		super(message);
	}

	public SaFolderNameException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaFolderNameException(Throwable cause) {
		super(cause);
	}
}
