package com.sydador.connector.wf;

import com.sydador.wf.ExecutionResult;

/**
 * The result of processing a workflow task.
 * 
 */
public interface WorkflowResult {

	/**
	 * Get the current task.
	 * 
	 * @return The task
	 */
	SaWFTask getTask();

	/**
	 * Set the current tasK.
	 * 
	 * @param wfTask
	 *            the task to set
	 */
	void setTask(SaWFTask wfTask);

	/**
	 * Check the "done" state of the task.
	 * 
	 * @return <code>true</code> in case the task is in "done" state.
	 */
	boolean isDone();

	/**
	 * Set the "done" state of the task.
	 * 
	 * @param wasDone
	 *            <code>true</code> in case the tasK was done. Otherwise <code>
	 *            			false</code>.
	 */
	void setDone(boolean wasDone);

	/**
	 * Get a message describing the result of the processing.
	 * 
	 * @return the message
	 */
	String getMessage();

	/**
	 * Set a message describing the result of the processing.
	 * 
	 * @param msg
	 *            the message to set
	 */
	void setMessage(String msg);

	/**
	 * @return the executionResult
	 */
	ExecutionResult getExecutionResult();

	/**
	 * @param executionResult
	 *            the executionResult to set
	 */
	void setExecutionResult(ExecutionResult executionResult);
}
