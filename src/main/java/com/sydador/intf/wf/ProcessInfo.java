package com.sydador.intf.wf;

/**
 * The process a task belongs to.
 */
public interface ProcessInfo {

	/**
	 * The ID the task is read with (getTask).
	 */
	String getTaskID();

	/**
	 * The handle of the task's document in the process document class; commands, comments and
	 * history are keyed by it.
	 */
	String getTaskUID();

	String getProcessName();

	/**
	 * The name of the document class that holds the task's document.
	 */
	String getProcessDDC();

	/**
	 * The attached document, or null when the process has none.
	 */
	AttachmentInfo getAttachmentInfo();
}
