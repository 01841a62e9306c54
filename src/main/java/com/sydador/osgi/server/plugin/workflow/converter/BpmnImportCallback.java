package com.sydador.osgi.server.plugin.workflow.converter;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Told by the server how a storeBpmn import ended. It is passed over RMI, so the caller exports
 * it (java.rmi.server.UnicastRemoteObject) or passes null.
 */
public interface BpmnImportCallback extends Remote {

	/**
	 * The model was stored as the process definition processName.
	 */
	void imported(String processName) throws RemoteException;

	/**
	 * The model was refused.
	 */
	void failed(String message) throws RemoteException;
}
