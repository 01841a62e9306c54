package com.sydador.rmi.serverexception;

import java.rmi.RemoteException;

/**
 * Thrown by the server for an unknown or broken document class.
 */
public class SaRMIDDCException extends RemoteException {

	private static final long serialVersionUID = 1L;

	public SaRMIDDCException(String message) {
		super(message);
	}

	public SaRMIDDCException(String message, Throwable cause) {
		super(message, cause);
	}
}
