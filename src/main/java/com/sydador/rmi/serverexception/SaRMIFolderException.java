package com.sydador.rmi.serverexception;

import java.rmi.RemoteException;

/**
 * Thrown by the server when a folder operation fails; the error code tells why.
 */
public class SaRMIFolderException extends RemoteException {

	private static final long serialVersionUID = 1L;

	public enum ErrorCode {
		PARENT_CHILD_VIOLATION,
		FOLDER_ALREADY_EXISTS
	}

	private final ErrorCode errorCode;

	private final String errorMessage;

	public SaRMIFolderException(ErrorCode errorCode, String errorMessage) {
		super(errorMessage);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	/** The server's own text, without the cause that getMessage() adds. */
	public String errorMessage() {
		return errorMessage;
	}
}
