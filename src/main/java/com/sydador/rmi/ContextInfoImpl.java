/*
 * Serializable carrier of one workflow command for executeCommand. User, process and command are
 * fixed by the constructor. Every other value is a plain field set through the ContextInfo setters
 * before sending. No setter checks or combines its input, and this class requires none of them to
 * be called. A field that is never set keeps the Java default of false, 0 or null.
 */
package com.sydador.rmi;

import com.sydador.constants.SaWFConstants.CommandId;
import com.sydador.intf.wf.ContextInfo;

import java.io.Serializable;
import java.util.Date;

/**
 * The command a client sends with executeCommand. The getters are for the server that executes it.
 */
public class ContextInfoImpl implements ContextInfo, Serializable {

	private static final long serialVersionUID = 1L;

	private final String user;
	private final String processName;
	private final CommandId command;
	/**
	 * An unset flag or number stays false or 0, so a receiver cannot tell an unset value from one
	 * explicitly set to false or 0.
	 */
	private boolean sync;
	private boolean trusted;
	private int workingTime;
	private String comment;
	private String attachmentUID;
	private String alias;
	/**
	 * The caller's Date object is held by reference, not copied, so changing it after setDate also
	 * changes what is later serialized.
	 */
	private Date date;
	private int transition;
	private int activity;

	/**
	 * @param user
	 *            the full name of the user the command is executed as
	 * @param processName
	 *            the process (definition) the command belongs to
	 * @param command
	 *            the command to execute
	 */
	public ContextInfoImpl(String user, String processName, CommandId command) {
		// These three fields are final, so a different user, process or command needs a new
		// instance.
		this.user = user;
		this.processName = processName;
		this.command = command;
	}

	public String getUser() {
		return user;
	}

	public String getProcessName() {
		return processName;
	}

	public CommandId getCommand() {
		return command;
	}

	public boolean isSync() {
		return sync;
	}

	@Override
	public void setSync(boolean sync) {
		this.sync = sync;
	}

	public boolean isTrusted() {
		return trusted;
	}

	@Override
	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}

	public int getWorkingTime() {
		return workingTime;
	}

	@Override
	public void setWorkingTime(int workingTime) {
		this.workingTime = workingTime;
	}

	public String getComment() {
		return comment;
	}

	@Override
	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getAttachmentUID() {
		return attachmentUID;
	}

	@Override
	public void setAttachmentUID(String attachmentUID) {
		this.attachmentUID = attachmentUID;
	}

	public String getAlias() {
		return alias;
	}

	@Override
	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Date getDate() {
		return date;
	}

	@Override
	public void setDate(Date date) {
		this.date = date;
	}

	public int getTransition() {
		return transition;
	}

	@Override
	public void setTransition(int transition) {
		this.transition = transition;
	}

	public int getActivity() {
		return activity;
	}

	@Override
	public void setActivity(int activity) {
		this.activity = activity;
	}
}
