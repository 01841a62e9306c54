package com.sydador.rmi.serverexception;

import java.rmi.RemoteException;

/**
 * Thrown by the server when a property value is refused.
 */
public class SaRMIPropertyException extends RemoteException {

	private static final long serialVersionUID = 1L;

	public SaRMIPropertyException(String message) {
		super(message);
	}

	public SaRMIPropertyException(String message, Throwable cause) {
		super(message, cause);
	}
}
