package com.sydador.rmi.serverexception;

import java.rmi.RemoteException;

/**
 * Thrown by the server when an SQL statement fails.
 */
public class SaRMISQLException extends RemoteException {

	private static final long serialVersionUID = 1L;

	public SaRMISQLException(String message) {
		super(message);
	}

	public SaRMISQLException(String message, Throwable cause) {
		super(message, cause);
	}
}
