package com.sydador.rmi.serverexception;

/**
 * Thrown by the server when a SAP URL names no document. Not a RemoteException: RMI hands it to the client as it is.
 */
public class SaRMISapException extends Exception {

	private static final long serialVersionUID = 1L;

	public SaRMISapException(String message) {
		super(message);
	}

	public SaRMISapException(String message, Throwable cause) {
		super(message, cause);
	}
}
