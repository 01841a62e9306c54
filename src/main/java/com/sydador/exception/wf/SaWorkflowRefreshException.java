package com.sydador.exception.wf;

/**
 * A task could not be read again from the server.
 */
public class SaWorkflowRefreshException extends SaWorkflowException {

	private static final long serialVersionUID = 1L;

	public SaWorkflowRefreshException(String message) {
		super(message);
	}

	public SaWorkflowRefreshException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaWorkflowRefreshException(Throwable cause) {
		super(cause);
	}
}
