/*
 * Repository read failure under SaJCRException and SaBasicException; its three constructors pass a
 * message, a cause or both up unchanged.
 */
package com.sydador.exception;

/**
 * A node could not be read.
 */
public class SaGetNodeException extends SaJCRException {

	private static final long serialVersionUID = 1L;

	public SaGetNodeException(String message) {
		super(message);
	}

	public SaGetNodeException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaGetNodeException(Throwable cause) {
		super(cause);
	}
}
