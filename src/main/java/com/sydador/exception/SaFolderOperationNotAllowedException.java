package com.sydador.exception;

/**
 * A folder operation is not allowed, e.g. moving a folder below itself.
 */
public class SaFolderOperationNotAllowedException extends SaFolderException {

	private static final long serialVersionUID = 1L;

	public SaFolderOperationNotAllowedException(String message) {
		super(message);
	}

	public SaFolderOperationNotAllowedException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaFolderOperationNotAllowedException(Throwable cause) {
		super(cause);
	}
}
