/*
 * Declares what a workflow task offers its callers: reading task data, attachment metadata and
 * content, comments and history, setting task flags, and moving the task on by running workflow
 * commands. Every method but setComment can throw SaWorkflowException. Methods that reach
 * attachments, comments, history writes or the command list can also throw system and
 * authentication exceptions. Only the attachment metadata read and the attachment update add
 * SaDDCException.
 */
package com.sydador.connector.wf;

import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaDDCException;
import com.sydador.exception.SaSystemException;
import com.sydador.exception.wf.SaWorkflowException;
import com.sydador.intf.SaPropertyValue;
import com.sydador.intf.SaSaveInfo;
import com.sydador.intf.wf.ActorInfo;
import com.sydador.intf.wf.CommandInfo;
import com.sydador.intf.wf.CommentInfo;
import com.sydador.intf.wf.HistoryInfo;
import com.sydador.intf.wf.TaskInfo;

import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

public abstract interface SaWFTask {
	
	public TaskInfo getTaskInfo() throws SaWorkflowException;
		public SaPropertyValue[] readAttachmentMetadata() throws SaSystemException, SaAuthenticationException, SaDDCException, SaWorkflowException;
		/**
		 * Picks one attachment by its integer number; this interface does not fix which range of
		 * numbers is valid.
		 */
		public InputStream getAttachmentContent(int nAttachmentNumber) throws SaSystemException, SaAuthenticationException, SaWorkflowException;
		/**
		 * Saves new attachment content from the given streams, along with extended properties, a
		 * version comment and an ACL string, and returns an SaSaveInfo for that save.
		 */
		public SaSaveInfo updateAttachment(Properties extendedProperties, InputStream[] streams, String versionComment, String acls) throws SaSystemException, SaAuthenticationException, SaDDCException, SaWorkflowException;
	// comments
	public CommentInfo[] getComments() throws SaWorkflowException;
	/**
	 * Takes an integer type code along with the text and may throw system and authentication
	 * exceptions, unlike setComment below, which declares no checked exception.
	 */
	public void addComment(String text, int type) throws SaSystemException, SaAuthenticationException, SaWorkflowException;
	public void setComment(String text);
	// history
	public void addHistory(String text) throws SaSystemException, SaAuthenticationException, SaWorkflowException;
	public HistoryInfo[] getHistory() throws SaWorkflowException;
	public String getHistoryXML() throws SaWorkflowException;
	/**
	 * The history XML reads come as overloads: an attribute name can be passed, and the XML2 form
	 * also has a variant with a boolean flag.
	 */
	public String getHistoryXML(String attribute) throws SaWorkflowException;
	public String getHistoryXML2(String attribute) throws SaWorkflowException;
	public String getHistoryXML2(String attribute, boolean flag) throws SaWorkflowException;
	// properties
	public void setSync(boolean sync) throws SaWorkflowException;
	public boolean getSync() throws SaWorkflowException;
	public void setTrusted(boolean trusted) throws SaWorkflowException;
	public boolean getTrusted() throws SaWorkflowException;
	public void setWorkingTime(int workingTime) throws SaWorkflowException;
	public int getWorkingTime() throws SaWorkflowException;
	/**
	 * Has the same parameter list as setAlias below.
	 */
	@Deprecated
	public void setAliasActor(ActorInfo actor) throws SaWorkflowException;
	public void setAlias(ActorInfo actor) throws SaWorkflowException;
	// execution
	public CommandInfo[] getCommandInfos() throws SaAuthenticationException, SaSystemException, SaWorkflowException;
	/**
	 * Overload of getCommandInfos that takes a boolean flag.
	 */
	public CommandInfo[] getCommandInfos(boolean flag) throws SaAuthenticationException, SaSystemException, SaWorkflowException;
	/**
	 * Returns the users that can be chosen for the transition with the given number.
	 */
	public TaskUserSelection readSelectableUsersForTransition(int lTransition) throws SaAuthenticationException, SaSystemException, SaWorkflowException ;
	/**
	 * General command entry point that takes every parameter; the specific execute methods below
	 * each take only a subset of these values.
	 */
	public void executeCommand(CommandInfo commandinfo, String processName, ActorInfo actor, String comment, Date date, int activity) throws SaWorkflowException;
	/**
	 * Forwards by an integer index to the given actor; the overload below also attaches a comment.
	 */
	public void executeForward(int index, ActorInfo actor) throws SaWorkflowException;
	public void executeForward(int index, ActorInfo actor, String comment) throws SaWorkflowException;
	public void executeApprove(ActorInfo actor) throws SaWorkflowException;
	public void executeReject(ActorInfo actor) throws SaWorkflowException;
	public void executeRework(ActorInfo actor) throws SaWorkflowException;
	public void executeNotResponsible(String comment) throws SaWorkflowException;
	public void executeTake() throws SaWorkflowException;
	public void executeRemove(String comment) throws SaWorkflowException;
	public void executeRemoveNotice() throws SaWorkflowException;
	/**
	 * Hold and escalation both take a Date, and executeResetHold takes no arguments.
	 */
	public void executeHold(Date date) throws SaWorkflowException;
	public void executeResetHold() throws SaWorkflowException;
	public void executeEscalation(Date date) throws SaWorkflowException;
	public void executeInactivate() throws SaWorkflowException;
	public void executeActivate() throws SaWorkflowException;
	public void executeTerminate() throws SaWorkflowException;
	public void executeChangeOwner(ActorInfo actor) throws SaWorkflowException;
	public void executeSetActivity(int activity) throws SaWorkflowException;
	public void executeDelegate(ActorInfo actor) throws SaWorkflowException;
	public void executeReassign() throws SaWorkflowException;
	public void executeAssignToMe() throws SaWorkflowException;
	public void executePutBack() throws SaWorkflowException;
	// update
	public void updateTask(Properties outputproperties) throws SaWorkflowException;
	
}
