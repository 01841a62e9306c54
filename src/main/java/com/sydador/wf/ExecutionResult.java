package com.sydador.wf;

/**
 * The outcome of processing a workflow task.
 */
public enum ExecutionResult {
	SUCCESS, FAILURE
}
