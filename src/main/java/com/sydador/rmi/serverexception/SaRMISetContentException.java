package com.sydador.rmi.serverexception;

import java.rmi.RemoteException;

/**
 * Thrown by the server when content cannot be written.
 */
public class SaRMISetContentException extends RemoteException {

	private static final long serialVersionUID = 1L;

	public SaRMISetContentException(String message) {
		super(message);
	}

	public SaRMISetContentException(String message, Throwable cause) {
		super(message, cause);
	}
}
