package com.sydador.rmi.serverexception;

/**
 * Thrown by the server at logon when the user's password has expired.
 */
public class SaRMIPasswordExpiredException extends SaRMIAuthenticationException {

	private static final long serialVersionUID = 1L;

	public SaRMIPasswordExpiredException(String message) {
		super(message);
	}

	public SaRMIPasswordExpiredException(String message, Throwable cause) {
		super(message, cause);
	}
}
