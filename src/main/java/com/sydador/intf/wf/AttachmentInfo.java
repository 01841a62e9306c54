package com.sydador.intf.wf;

/**
 * The document attached to a workflow process.
 */
public interface AttachmentInfo {

	/**
	 * The attachment's document handle (hdoc).
	 */
	String getDocUID();

	String getSysRowId();

	/**
	 * The name of the attachment's document class.
	 */
	String getDefinition();
}
