package com.sydador.rmi.serverexception;

import com.sydador.exception.SaSapUrlException;

/**
 * Thrown by the server when a SAP URL names no document. Not a RemoteException: RMI hands it to the
 * client as it is, and checkSapUrl catches it directly.
 */
public class SaRMISapException extends SaSapUrlException {

	private static final long serialVersionUID = 1L;

	public SaRMISapException(String message) {
		super(message);
	}

	public SaRMISapException(String message, Throwable cause) {
		super(message, cause);
	}
}
