package com.sydador.rmi.serverexception;

import java.rmi.RemoteException;

/**
 * Thrown by the server when a unique field value exists already.
 */
public class SaRMIUniqueConstraintViolationException extends RemoteException {

	private static final long serialVersionUID = 1L;

	public SaRMIUniqueConstraintViolationException(String message) {
		super(message);
	}

	public SaRMIUniqueConstraintViolationException(String message, Throwable cause) {
		super(message, cause);
	}
}
