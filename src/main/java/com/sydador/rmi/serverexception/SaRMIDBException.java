package com.sydador.rmi.serverexception;

import java.rmi.RemoteException;

/**
 * Thrown by the server when its database fails.
 */
public class SaRMIDBException extends RemoteException {

	private static final long serialVersionUID = 1L;

	public SaRMIDBException(String message) {
		super(message);
	}

	public SaRMIDBException(String message, Throwable cause) {
		super(message, cause);
	}
}
