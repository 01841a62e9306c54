package com.sydador.rmi.serverexception;

import java.rmi.RemoteException;

/**
 * Thrown by the server when an ACL cannot be set.
 */
public class SaRMISetACLException extends RemoteException {

	private static final long serialVersionUID = 1L;

	public SaRMISetACLException(String message) {
		super(message);
	}

	public SaRMISetACLException(String message, Throwable cause) {
		super(message, cause);
	}
}
