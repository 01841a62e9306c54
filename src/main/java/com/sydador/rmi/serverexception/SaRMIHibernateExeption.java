package com.sydador.rmi.serverexception;

import java.rmi.RemoteException;

/**
 * Thrown by the server when its persistence layer fails.
 */
public class SaRMIHibernateExeption extends RemoteException {

	private static final long serialVersionUID = 1L;

	public SaRMIHibernateExeption(String message) {
		super(message);
	}

	public SaRMIHibernateExeption(String message, Throwable cause) {
		super(message, cause);
	}
}
