/*
 * Declares the client API to a workflow server session: logon and logoff, listing boxes and their
 * tasks, opening single tasks, starting a process, reading document histories as objects or XML,
 * substitute and out-of-office settings, and storing BPMN imports. Box methods take box IDs as
 * given by getBoxDefinitions plus a filter string, and the map overloads pass extra parameters
 * through. In SaWFConnectorImpl the task and list calls throw when no session is active, so logon,
 * or an already active classic connector, must come first.
 */
package com.sydador.connector.wf;

import com.sydador.connector.SaClassicConnector;
import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaSystemException;
import com.sydador.exception.wf.SaWorkflowException;
import com.sydador.intf.wf.ActorInfo;
import com.sydador.intf.wf.BoxDefinition;
import com.sydador.intf.wf.HistoryInfo;
import com.sydador.intf.wf.TaskAuditInfo;
import com.sydador.intf.wf.TaskInfo;
import com.sydador.intf.wf.WorkflowMember;
import com.sydador.osgi.server.plugin.workflow.converter.BpmnImportCallback;
import com.sydador.osgi.server.plugin.workflow.converter.BpmnImportDescription;
import com.sydador.wf.ProcessDefinitionDescriptor;

import java.util.List;
import java.util.Map;

public interface SaWFConnector {

	/**
	 * In SaWFConnectorImpl a logon that leaves the session active also loads the box definitions
	 * and derives getUserId from the inbox box.
	 */
	int logon(String userName, String userPasswd, int iCharSet, String sLanguage) throws SaAuthenticationException, SaSystemException;
	boolean logoff() throws SaAuthenticationException, SaSystemException;
	/**
	 * In SaWFConnectorImpl this is the inbox box ID, 0 until box definitions with an inbox are
	 * loaded.
	 */
	int getUserId();
	SaClassicConnector getClassicConnector();
	List<BoxDefinition> getBoxDefinitions() throws SaAuthenticationException, SaSystemException;
	Long getBoxCount(int boxId) throws SaAuthenticationException, SaSystemException;
	/**
	 * Uses getUserId as the only box ID, so it depends on box definitions being loaded.
	 */
	List<TaskInfo> getInbox(String filter) throws SaAuthenticationException, SaSystemException;
	List<TaskInfo> getGroupbox(int[] ids, String filter) throws SaAuthenticationException, SaSystemException;
	List<TaskInfo> getSubstitutebox(int[] ids, String filter) throws SaAuthenticationException, SaSystemException;
	List<TaskInfo> getOrgUnitbox(int[] ids, String filter) throws SaAuthenticationException, SaSystemException;
	List<TaskInfo> getTaskList(int[] boxIds, String filter) throws SaAuthenticationException, SaSystemException;
	List<TaskInfo> getTaskList(int[] boxIds, String filter, Map<String, Object> parameter) throws SaAuthenticationException, SaSystemException;
	List<TaskAuditInfo> getTaskAuditList(int[] boxIds, String filter) throws SaAuthenticationException, SaSystemException;
	List<TaskAuditInfo> getTaskAuditList(int[] boxIds, String filter, Map<String, Object> parameter) throws SaAuthenticationException, SaSystemException;
	SaWFTask getTask(TaskInfo taskInfo) throws SaAuthenticationException, SaSystemException, SaWorkflowException;
	SaWFTask getTask(String strTaskId) throws SaAuthenticationException, SaSystemException, SaWorkflowException;
	SaWFTask getParentTask(String strTaskId) throws SaAuthenticationException, SaSystemException, SaWorkflowException;
	List<String> getProcessDefinitions() throws SaAuthenticationException, SaSystemException, SaWorkflowException;
	List<ProcessDefinitionDescriptor> getProcessDefinitions(String ddcName) throws SaAuthenticationException, SaSystemException, SaWorkflowException;
	/**
	 * Starts the process named by definition for the given actor and returns the new task;
	 * SaWFConnectorImpl wraps server failures in SaWorkflowException.
	 */
	TaskInfo executeStartProcess(String definition, ActorInfo nextActor, String comment, String attachmentUID) throws SaWorkflowException;
	String getXMLTaskList(List<TaskInfo> saTaskInfos);
	String getSubstitute() throws SaAuthenticationException, SaSystemException;
	void setSubstitute(String sSubstitute) throws SaAuthenticationException, SaSystemException;
	WorkflowMember getMembers() throws SaAuthenticationException, SaSystemException;
	WorkflowMember getMember(WorkflowMember candidate, int flags, String sAddFunctions) throws SaAuthenticationException, SaSystemException;
	boolean getOutOfOffice() throws SaAuthenticationException, SaSystemException;
	void setOutOfOffice(boolean bOutOfOffice) throws SaAuthenticationException, SaSystemException;
	/**
	 * Returns one array per history group, each sorted in SaWFConnectorImpl with HistorySorter.
	 */
	List<HistoryInfo[]> getDocHistories(String documentHdoc) throws SaWorkflowException;
	List<String> getDocHistoriesXML(String documentHdoc) throws SaWorkflowException;
	List<String> getDocHistoriesXML(String documentHdoc, String language) throws SaWorkflowException;		
	/**
	 * Like getDocHistoriesXML but also collects and sorts every comment of a group; bAsc goes to
	 * the XML writer and defaults to true.
	 */
	List<String> getDocHistoriesXML2(String documentHdoc, String language) throws SaWorkflowException;
	List<String> getDocHistoriesXML2(String documentHdoc, String language, boolean bAsc) throws SaWorkflowException;
	void storeBpmn(BpmnImportDescription description, BpmnImportCallback callback) throws SaAuthenticationException, SaSystemException;
	String getWorkflowDdcName() throws SaSystemException;
}
