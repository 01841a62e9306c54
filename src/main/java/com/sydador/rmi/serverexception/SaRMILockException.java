package com.sydador.rmi.serverexception;

import java.rmi.RemoteException;

/**
 * Thrown by the server when a lock cannot be set or removed.
 */
public class SaRMILockException extends RemoteException {

	private static final long serialVersionUID = 1L;

	public SaRMILockException(String message) {
		super(message);
	}

	public SaRMILockException(String message, Throwable cause) {
		super(message, cause);
	}
}
