/*
 * Root of workflow failures, directly under SaBasicException from the parent package;
 * SaWorkflowRefreshException narrows it, and the constructors just pass their arguments up.
 */
package com.sydador.exception.wf;

/**
 * A workflow operation failed.
 */
public class SaWorkflowException extends com.sydador.exception.SaBasicException {

	private static final long serialVersionUID = 1L;

	public SaWorkflowException(String message) {
		super(message);
	}

	public SaWorkflowException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaWorkflowException(Throwable cause) {
		super(cause);
	}
}
