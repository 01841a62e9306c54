package com.sydador.connector.renditions.exceptions;

/**
 * Exception that is thrown when a render request lacks what it needs (content, options, target, file name).
 */
public class PreconditionFailedException extends RenderingException {

	private static final long serialVersionUID = 1L;

	public PreconditionFailedException(final String message) {
		super(message);
	}

	public PreconditionFailedException(final Throwable cause) {
		super(cause);
	}
}
