/*
 * Repository failure under SaJCRException, so catching that or SaBasicException also takes it;
 * constructors pass message and cause up unchanged.
 */
package com.sydador.exception;

/**
 * An ACL could not be set.
 */
public class SaSetACLException extends SaJCRException {

	private static final long serialVersionUID = 1L;

	public SaSetACLException(String message) {
		super(message);
	}

	public SaSetACLException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaSetACLException(Throwable cause) {
		super(cause);
	}
}
