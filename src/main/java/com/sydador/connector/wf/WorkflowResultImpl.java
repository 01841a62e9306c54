package com.sydador.connector.wf;

import com.sydador.wf.ExecutionResult;

/**
 * Workflow result implementation.
 * 
 */
public class WorkflowResultImpl implements WorkflowResult {

	/**
	 * The current task.
	 */
	private SaWFTask task = null;

	/**
	 * The done state of the task.
	 */
	private boolean done = false;

	/**
	 * Message describing the result of processing.
	 */
	private String message = "";

	/**
	 * Detailed result of processing.
	 */
	private ExecutionResult executionResult = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.WorkflowResult#getTask()
	 */
	@Override
	public final SaWFTask getTask() {

		// Null until setTask is called; nothing here creates a task.
		return this.task;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.WorkflowResult#setTask(com.sydador.connector
	 * .wf.SaWFTask)
	 */
	@Override
	public final void setTask(final SaWFTask wfTask) {

		this.task = wfTask;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.WorkflowResult#isDone()
	 */
	@Override
	public final boolean isDone() {

		// False until setDone(true) is called.
		return this.done;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.WorkflowResult#setDone(boolean)
	 */
	@Override
	public final void setDone(final boolean wasDone) {

		this.done = wasDone;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.WorkflowResult#getMessage()
	 */
	@Override
	public final String getMessage() {

		// An empty string until set; setMessage stores whatever it gets, null included.
		return this.message;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.WorkflowResult#setMessage(java.lang.String)
	 */
	@Override
	public final void setMessage(final String msg) {

		this.message = msg;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.WorkflowResult#getExecutionResult()
	 */
	@Override
	public final ExecutionResult getExecutionResult() {
		// Null until setExecutionResult is called, so callers must handle a missing detailed
		// result.
		return this.executionResult;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.WorkflowResult#setExecutionResult(com.sydador
	 * .wf.ExecutionResult)
	 */
	@Override
	public final void setExecutionResult(final ExecutionResult result) {
		this.executionResult = result;
	}
}
