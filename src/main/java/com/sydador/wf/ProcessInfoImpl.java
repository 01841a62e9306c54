/*
 * Holds the identifiers of one workflow task behind the ProcessInfo interface: task ID, task UID,
 * process name, process DDC and an optional attachment. Every field is fixed at construction
 * except the task UID, which setTaskUID replaces. TaskInfoImpl.writeXML reads these getters to
 * write the attributes of its task element.
 */
package com.sydador.wf;

import com.sydador.intf.wf.AttachmentInfo;
import com.sydador.intf.wf.ProcessInfo;

import java.io.Serializable;

public class ProcessInfoImpl implements ProcessInfo, Serializable {

	private static final long serialVersionUID = 1L;

	private final String taskID;
	/**
	 * Not final, unlike the other fields, because setTaskUID must be able to replace it.
	 */
	private String taskUID;
	private final String processName;
	private final String processDDC;
	/**
	 * May be null; TaskInfoImpl.writeXML then writes no attachment child.
	 */
	private final AttachmentInfo attachmentInfo;

	/**
	 * @param attachmentInfo an AttachmentInfoImpl, or null when the process has no attachment
	 */
	public ProcessInfoImpl(String taskID, String taskUID, String processName, String processDDC,
			AttachmentInfo attachmentInfo) {
		this.taskID = taskID;
		this.taskUID = taskUID;
		this.processName = processName;
		this.processDDC = processDDC;
		this.attachmentInfo = attachmentInfo;
	}

	@Override
	public String getTaskID() {
		return taskID;
	}

	@Override
	public String getTaskUID() {
		return taskUID;
	}

	/**
	 * Set to the new handle after the task's document was updated.
	 */
	public void setTaskUID(String taskUID) {
		this.taskUID = taskUID;
	}

	@Override
	public String getProcessName() {
		return processName;
	}

	@Override
	public String getProcessDDC() {
		return processDDC;
	}

	@Override
	public AttachmentInfo getAttachmentInfo() {
		return attachmentInfo;
	}
}
