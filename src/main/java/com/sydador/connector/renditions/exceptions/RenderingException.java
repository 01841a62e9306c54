package com.sydador.connector.renditions.exceptions;

/**
 * Exception that is thrown when a content cannot be rendered.
 */
public class RenderingException extends Exception {

	private static final long serialVersionUID = 1L;

	public RenderingException() {
		super();
	}

	public RenderingException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public RenderingException(final String message) {
		super(message);
	}

	public RenderingException(final Throwable cause) {
		super(cause);
	}
}
