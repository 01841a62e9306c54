package com.sydador.rmi.serverexception.wf;

import java.rmi.RemoteException;

/**
 * Thrown by the server when a workflow operation fails.
 */
public class SaRMIWorkflowException extends RemoteException {

	private static final long serialVersionUID = 1L;

	public SaRMIWorkflowException(String message) {
		super(message);
	}

	public SaRMIWorkflowException(String message, Throwable cause) {
		super(message, cause);
	}
}
