package com.sydador.rmi.serverexception;

import java.rmi.RemoteException;

/**
 * Thrown by the server when a node cannot be written.
 */
public class SaRMISetNodeException extends RemoteException {

	private static final long serialVersionUID = 1L;

	public SaRMISetNodeException(String message) {
		super(message);
	}

	public SaRMISetNodeException(String message, Throwable cause) {
		super(message, cause);
	}
}
