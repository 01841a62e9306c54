/*
 * Implements the workflow connector by delegating most calls to a SaClassicConnectorImpl it
 * creates or receives. Besides that connector it keeps three pieces of session state: the
 * logged-on user name, the last loaded box definitions and the user ID derived from them,
 * refreshed by logon, getBoxDefinitions and the connector-taking constructor. Task-reading methods
 * check isActive first and fail with "Not logged on.", then wrap results in SaWFTaskImpl objects
 * that carry the shared connector and user name. History methods sort the server's history groups
 * and turn them into XML, and getXMLTaskList serializes a task list itself.
 */
package com.sydador.connector.wf;

import com.sydador.connector.SaClassicConnector;
import com.sydador.connector.SaClassicConnectorImpl;
import com.sydador.constants.SaConstants;
import com.sydador.constants.SaWFConstants;
import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaSystemException;
import com.sydador.exception.wf.SaWorkflowException;
import com.sydador.intf.wf.ActorInfo;
import com.sydador.intf.wf.BoxDefinition;
import com.sydador.intf.wf.CommentInfo;
import com.sydador.intf.wf.ContextInfo;
import com.sydador.intf.wf.HistoryInfo;
import com.sydador.intf.wf.TaskAuditInfo;
import com.sydador.intf.wf.TaskInfo;
import com.sydador.intf.wf.WorkflowMember;
import com.sydador.osgi.server.plugin.workflow.converter.BpmnImportCallback;
import com.sydador.osgi.server.plugin.workflow.converter.BpmnImportDescription;
import com.sydador.rmi.ContextInfoImpl;
import com.sydador.util.HistoryToXML;
import com.sydador.wf.CommentSorter;
import com.sydador.wf.HistorySorter;
import com.sydador.wf.ProcessDefinitionDescriptor;
import com.sydador.wf.TaskInfoImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Sydador Workflow Server connector implementation. 
 * @see SaWFConnector
 *
 */
public class SaWFConnectorImpl implements SaWFConnector {

	/**
	 * Shared with every SaWFTaskImpl this connector creates, so all tasks use the same session.
	 */
	private final SaClassicConnectorImpl classicConnector;
	/**
	 * Starts empty; set by logon to the given name or, in the connector-taking constructor, read
	 * from the active session.
	 */
	private String currentUser = "";
	private List<BoxDefinition> boxes = null;
	/**
	 * 0 until an INBOX box is found; a later reload without one keeps the old value.
	 */
	private int userId = 0;
	private boolean isActive() {
		return classicConnector.isActive();
	}
	
	/**
	 * Takes the first box of type INBOX in list order; with boxes null or no inbox present, userId
	 * is left unchanged.
	 */
	private void findUserId() {
		if (null != boxes) {
			for (BoxDefinition boxDefinition : boxes) {
				if (boxDefinition.getBoxType() == BoxDefinition.BoxType.INBOX) {
					userId = boxDefinition.getBoxID();
					break;
				}
			}
		}
	}
	
	public SaWFConnectorImpl() throws SaAuthenticationException,
			SaSystemException {
		super();
		this.classicConnector = new SaClassicConnectorImpl();
	}

	public SaWFConnectorImpl(String configPath) throws SaAuthenticationException,
	SaSystemException {
		super();
		this.classicConnector = new SaClassicConnectorImpl(configPath);
	}
	
	/**
	 * The argument must be a SaClassicConnectorImpl, since it is cast; if its session is already
	 * active, boxes, user ID and user name are loaded at once so getInbox and getTask work without
	 * another logon.
	 */
	public SaWFConnectorImpl(SaClassicConnector classicConnector)
			throws SaAuthenticationException, SaSystemException {
		super();
		this.classicConnector = (SaClassicConnectorImpl)classicConnector;
		if (isActive()) {
			boxes = this.classicConnector.getBoxDefinitions();
			findUserId();
			currentUser = this.classicConnector.getCurrentUserName();
		}
	}


	public List<BoxDefinition> getBoxDefinitions()
			throws SaAuthenticationException, SaSystemException {
		// Reloads the boxes on each call so the derived userId follows the server's current
		// definitions.
		boxes = classicConnector.getBoxDefinitions();
		findUserId();
		return boxes;
	}

	public Long getBoxCount(int boxId) throws SaAuthenticationException,
			SaSystemException {
		return classicConnector.getBoxCount(boxId);
	}

	public List<TaskInfo> getGroupbox(int[] ids, String filter)
			throws SaAuthenticationException, SaSystemException {
		return getTaskList(ids, filter);
	}

	public List<TaskInfo> getInbox(String filter)
			throws SaAuthenticationException, SaSystemException {
		// Example: if the INBOX box has ID 42, this asks for the tasks of box 42 only; before
		// boxes are loaded it asks for box 0.
		return getTaskList(new int[] { userId }, filter);
	}

	public List<TaskInfo> getOrgUnitbox(int[] ids, String filter)
			throws SaAuthenticationException, SaSystemException {
		return getTaskList(ids, filter);
	}

	public SaWFTask getTask(TaskInfo taskInfo)
			throws SaAuthenticationException, SaSystemException,
			SaWorkflowException {
		if (!isActive()) {
			throw new SaAuthenticationException("Not logged on.");
		}
		// Wraps the given info without asking the server, unlike the string overload, which
		// fetches the task first.
		return new SaWFTaskImpl(classicConnector, taskInfo, currentUser);
	}

	public SaWFTask getTask(String strTaskId)
			throws SaAuthenticationException, SaSystemException,
			SaWorkflowException {
		if (!isActive()) {
			throw new SaAuthenticationException("Not logged on.");
		}
		TaskInfo taskInfo = classicConnector.getTask(strTaskId);
		return new SaWFTaskImpl(classicConnector, taskInfo, currentUser);
	}

	public SaWFTask getParentTask(String strTaskId)
			throws SaAuthenticationException, SaSystemException,
			SaWorkflowException {
		if (!isActive()) {
			throw new SaAuthenticationException("Not logged on.");
		}
		TaskInfo taskInfo = classicConnector.getParentTask(strTaskId);
		return new SaWFTaskImpl(classicConnector, taskInfo, currentUser);
	}

	public List<TaskInfo> getSubstitutebox(int[] ids, String filter)
			throws SaAuthenticationException, SaSystemException {
		return getTaskList(ids, filter);
	}

	public List<TaskInfo> getTaskList(int[] boxIds, String filter)
			throws SaAuthenticationException, SaSystemException {
		// An empty mutable map stands for no extra parameters.
		return getTaskList(boxIds, filter, new HashMap<String, Object>());
	}

	public List<TaskInfo> getTaskList(int[] boxIds, String filter,
			Map<String, Object> parameter) throws SaAuthenticationException,
			SaSystemException {
		if (!isActive()) {
			throw new SaAuthenticationException("Not logged on.");
		}
		return classicConnector.getTaskList(boxIds, filter, parameter);
	}
	
	public List<TaskAuditInfo> getTaskAuditList(int[] boxIds, String filter)
	throws SaAuthenticationException, SaSystemException {
		return getTaskAuditList(boxIds, filter, new HashMap<String, Object>());
	}

	public List<TaskAuditInfo> getTaskAuditList(int[] boxIds, String filter,
			Map<String, Object> parameter) throws SaAuthenticationException,
			SaSystemException {
		if (!isActive()) {
			throw new SaAuthenticationException("Not logged on.");
		}
		return classicConnector.getTaskAuditList(boxIds, filter, parameter);
	}

	public TaskInfo executeStartProcess(String definition,
			ActorInfo actorInfo, String comment, String attachmentUID)
			throws SaWorkflowException {
		// Throws SaWorkflowException here because it is the only checked exception this method
		// declares.
		if (!isActive()) {
			throw new SaWorkflowException("Not logged on.");
		}
		// The context names the actor by full name and the process definition, with the start
		// command.
		ContextInfo contextInfo = new ContextInfoImpl(actorInfo
				.getActorFullName(), definition, SaWFConstants.CommandId.WF_START);
		// Flags sent to the server: synchronous, not trusted, zero working time; comment and
		// attachment UID are passed as given.
		contextInfo.setSync(true);
		contextInfo.setTrusted(false);
		contextInfo.setWorkingTime(0);
		contextInfo.setComment(comment);
		contextInfo.setAttachmentUID(attachmentUID);
		try {
			// The returned string is used as a task ID and read back, so the caller gets the
			// task's info rather than the raw ID.
			String taskId = classicConnector.executeCommand(contextInfo);
			return classicConnector.getTask(taskId);
		} catch (SaAuthenticationException e) {
			throw new SaWorkflowException(e);
		} catch (SaSystemException e) {
			throw new SaWorkflowException(e);
		}
	}

	public boolean logoff() throws SaAuthenticationException, SaSystemException {
		return classicConnector.logoff();
	}

	
	public int logon(String userName, String userPasswd, int iCharSet,
			String sLanguage) throws SaAuthenticationException,
			SaSystemException {
		int result = classicConnector.logon(userName, userPasswd, iCharSet,
				sLanguage);
		// The user name is recorded even if the logon leaves no active session; boxes and userId
		// are refreshed only when it is active.
		currentUser = userName;
		if (isActive()) {
			boxes = classicConnector.getBoxDefinitions();
			findUserId();
		}
		return result;
	}

	public int getUserId() {
		return userId;
	}


	public String getXMLTaskList(List<TaskInfo> taskList) {
		// Collects the serialized bytes in memory so the whole document becomes one string at the
		// end.
		ByteArrayOutputStream fos = new ByteArrayOutputStream();
		try {
			// UTF-8 output with indenting, one space per level.
			OutputFormat of = new OutputFormat("XML", "UTF-8", true);
			of.setIndent(1);
			of.setIndenting(true);
			
			XMLSerializer serializer = new XMLSerializer(fos, of);
			ContentHandler hd = serializer.asContentHandler();

			hd.startDocument();

			AttributesImpl atts = new AttributesImpl();
			hd.startElement("", "", "tasks", atts);

			// Each entry must be a TaskInfoImpl, because writeXML comes from that class; other
			// TaskInfo types fail the cast.
			for (TaskInfo taskInfo : taskList) {
				((TaskInfoImpl) taskInfo).writeXML(hd);
			}

			hd.endElement("", "", "tasks");
			hd.endDocument();

		} catch (IOException e) {
			// A serialization error yields an empty string instead of a partial document.
			return "";
		} catch (SAXException e) {
			return "";
		}
		return new String(fos.toByteArray(), SaConstants.DEFAULT_CHARSET);
	}

	public List<String> getProcessDefinitions()
			throws SaAuthenticationException, SaSystemException,
			SaWorkflowException {
		return classicConnector.getWorkflowDefinitions();
	}

	public List<ProcessDefinitionDescriptor> getProcessDefinitions(String ddcName)
			throws SaAuthenticationException, SaSystemException,
			SaWorkflowException {
		return classicConnector.getWorkflowDefinitions(ddcName);
	}

	public boolean getOutOfOffice() throws SaAuthenticationException,
			SaSystemException {
		return classicConnector.getOutOfOffice();
	}

	public String getSubstitute() throws SaAuthenticationException,
			SaSystemException {
		return classicConnector.getSubstitute();
	}

	public void setOutOfOffice(boolean bOutOfOffice)
			throws SaAuthenticationException, SaSystemException {
		classicConnector.setOutOfOffice(bOutOfOffice);
	}

	public void setSubstitute(String sSubstitute)
			throws SaAuthenticationException, SaSystemException {
		classicConnector.setSubstitute(sSubstitute);
	}

	public List<HistoryInfo[]> getDocHistories(String documentHdoc) throws SaWorkflowException
	{
		try {
			// One inner list per history group, as the server returns them; the outer order is
			// kept.
			List<List<HistoryInfo>> hierachieList = classicConnector.getCompleteHistoryInfos(documentHdoc);
			
			List<HistoryInfo[]> hierachieArrayList = new ArrayList<HistoryInfo[]>();
			
			for(List<HistoryInfo> histList : hierachieList){
				// Copies each group into an array and sorts that array with HistorySorter, so the
				// server's lists stay unchanged.
				HistoryInfo aHistory[] = histList.toArray(new HistoryInfo[histList.size()]);
				Arrays.sort(aHistory, new HistorySorter());
				hierachieArrayList.add(aHistory);
			}
			return hierachieArrayList;
		} catch (SaAuthenticationException e) {
			// Both server exception types are wrapped so callers handle only SaWorkflowException.
			throw new SaWorkflowException(e);
		} catch (SaSystemException e) {
			throw new SaWorkflowException(e);
		}
		
	}
	
	public List<String> getDocHistoriesXML(String documentHdoc) throws SaWorkflowException
	{
		// Passes an empty language string to the two-argument form.
		return getDocHistoriesXML(documentHdoc, "");
	}

	public List<String> getDocHistoriesXML(String documentHdoc, String language) throws SaWorkflowException
	{
	
		List<HistoryInfo[]> histories = getDocHistories(documentHdoc);
		
		List<String> psHistories = new ArrayList<String>();
		
		for(HistoryInfo[] aHist : histories){
			
			// One XML string per group, in group order, so the result lines up with
			// getDocHistories.
			String psHistory = new HistoryToXML(classicConnector).historyToXML(aHist, language);
			psHistories.add(psHistory);
			
		}
	
		return psHistories;
	}
	
	public List<String> getDocHistoriesXML2(String documentHdoc, String language) throws SaWorkflowException
	{
		return getDocHistoriesXML2(documentHdoc, language, true);
	}
	
	public List<String> getDocHistoriesXML2(String documentHdoc, String language, boolean bAsc) throws SaWorkflowException
	{
		List<HistoryInfo[]> aHistoryList = getDocHistories(documentHdoc);
		List<String> psHistories = new ArrayList<String>();
		
		for(HistoryInfo aHistory[] : aHistoryList){
 			// Comments are gathered only from the entries of this group, then sorted by
 			// CommentSorter; a group whose two entries hold 2 and 3 comments yields one sorted
 			// array of 5.
 			List<CommentInfo> lCommentInfo = new ArrayList<CommentInfo>();
			for(HistoryInfo histInfo : aHistory){
				
				CommentInfo[] aComments = histInfo.getComments();
				for(CommentInfo cIn : aComments){
					lCommentInfo.add(cIn);
				}
			}
			CommentInfo aCommentinfo[] = lCommentInfo.toArray(new CommentInfo[lCommentInfo.size()]);
			Arrays.sort(aCommentinfo, new CommentSorter());
			// The group's sorted history array and its sorted comments are written together, with
			// bAsc passed through.
			String psHistory = new HistoryToXML(classicConnector).historyToXML2(aHistory, aCommentinfo, language, bAsc);
			psHistories.add(psHistory);
			
		}
		return psHistories;
	}


	public WorkflowMember getMembers() throws SaAuthenticationException,
			SaSystemException {
		return classicConnector.getMembers();
	}

	@Override
	public WorkflowMember getMember(WorkflowMember candidate, int flags,
			String sAddFunctions) throws SaAuthenticationException,
			SaSystemException {
		return classicConnector.getMember(candidate, flags, sAddFunctions);
	}

	/**
	 * Returns the connector instance used here, so calls made on it act on this same session.
	 */
	public SaClassicConnector getClassicConnector() {
		return classicConnector;
	}
	
	@Override
	public void storeBpmn(BpmnImportDescription description, BpmnImportCallback callback)
			throws SaAuthenticationException, SaSystemException {
		classicConnector.storeBpmn(description, callback);
	}
	
	@Override
	public String getWorkflowDdcName() throws SaSystemException {
		return classicConnector.getWorkflowDdcName();
	}
	

}
