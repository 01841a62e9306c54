package com.sydador.jcs.modules.authentication.api.internal;

import com.sydador.connector.authentication.LicenseType;
import com.sydador.connector.authentication.Session;

import java.rmi.RemoteException;

/**
 * The server's side of a logon: the login providers call it to open and close sessions.
 */
public interface AuthenticationService {

	/**
	 * Checks the user's password and opens a session.
	 */
	Session login(String username, String password, LicenseType license, String tenant) throws RemoteException;

	/**
	 * Opens a session for a user the calling provider has already authenticated.
	 */
	Session login(String username, LicenseType license, String tenant, AuthenticationLevel level) throws RemoteException;

	/**
	 * Closes a session opened by one of the login methods.
	 */
	void logout(Session session) throws RemoteException;
}
