package com.sydador.rmi.serverexception;

import java.rmi.RemoteException;

/**
 * Thrown by the server when a node cannot be read.
 */
public class SaRMIGetNodeException extends RemoteException {

	private static final long serialVersionUID = 1L;

	public SaRMIGetNodeException(String message) {
		super(message);
	}

	public SaRMIGetNodeException(String message, Throwable cause) {
		super(message, cause);
	}
}
