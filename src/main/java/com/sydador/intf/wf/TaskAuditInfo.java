package com.sydador.intf.wf;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of a task audit list: what was done on a task, by whom and when.
 */
public class TaskAuditInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String taskID;
	private final String processName;
	private final String actor;
	private final String action;
	private final Date date;

	public TaskAuditInfo(String taskID, String processName, String actor, String action, Date date) {
		this.taskID = taskID;
		this.processName = processName;
		this.actor = actor;
		this.action = action;
		this.date = date;
	}

	public String getTaskID() {
		return taskID;
	}

	public String getProcessName() {
		return processName;
	}

	public String getActor() {
		return actor;
	}

	public String getAction() {
		return action;
	}

	public Date getDate() {
		return date;
	}
}
