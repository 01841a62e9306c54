/*
 * Narrows SaAuthenticationException, so a handler for failed logons also takes it unless it
 * catches this type first; the constructors only delegate.
 */
package com.sydador.exception;

/**
 * The user's password has expired.
 */
public class SaPasswordExpiredException extends SaAuthenticationException {

	private static final long serialVersionUID = 1L;

	public SaPasswordExpiredException(String message) {
		super(message);
	}

	public SaPasswordExpiredException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaPasswordExpiredException(Throwable cause) {
		super(cause);
	}
}
