package com.sydador.rmi.serverexception;

import java.rmi.RemoteException;

/**
 * Thrown by the server when a user is not logged on, is refused, or may not do what was asked.
 */
public class SaRMIAuthenticationException extends RemoteException {

	private static final long serialVersionUID = 1L;

	public SaRMIAuthenticationException(String message) {
		super(message);
	}

	public SaRMIAuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}
}
