/*
 * Declares the calls a client makes against the document system: logon and session, licences,
 * settings, document classes and field descriptions, queries, workflow tasks, reading and writing
 * document content, locks, ACLs, transactions and folders. Every method is abstract, so all
 * behaviour, state and required call order live in implementing classes, and the signatures only
 * fix argument types, results and the checked exceptions each call may raise. Most calls declare
 * SaSystemException, and many add SaAuthenticationException. Narrower exceptions such as
 * SaGetNodeException, SaDDCException, SaWorkflowException or SaFolderException mark the calls that
 * touch nodes, document classes, workflow or folders.
 */
package com.sydador.connector.rmi;

import com.sydador.bean.ContentStream;
import com.sydador.bean.SapDocInfo;
import com.sydador.connector.authentication.Credentials;
import com.sydador.connector.authentication.Session;
import com.sydador.constants.SaConstants;
import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaConnectException;
import com.sydador.exception.SaDBException;
import com.sydador.exception.SaDDCException;
import com.sydador.exception.SaFolderException;
import com.sydador.exception.SaGetNodeException;
import com.sydador.exception.SaLockException;
import com.sydador.exception.SaPropertyException;
import com.sydador.exception.SaSapUrlException;
import com.sydador.exception.SaSetACLException;
import com.sydador.exception.SaSetContentException;
import com.sydador.exception.SaSetNodeException;
import com.sydador.exception.SaSystemException;
import com.sydador.exception.StreamVerificationException;
import com.sydador.exception.wf.SaWorkflowException;
import com.sydador.folder.FolderUpdateInfo;
import com.sydador.folder.SaFolderClass;
import com.sydador.intf.DDC;
import com.sydador.intf.SaAcl;
import com.sydador.intf.SaDocAccessData;
import com.sydador.intf.SaDocumentInfo;
import com.sydador.intf.SaFieldDescription;
import com.sydador.intf.SaFolderSaveInfo;
import com.sydador.intf.SaLockInfo;
import com.sydador.intf.SaPropertyValue;
import com.sydador.intf.SaSaveInfo;
import com.sydador.intf.SaSystemInfo;
import com.sydador.intf.SaSystemSetting;
import com.sydador.intf.SaUserSetting;
import com.sydador.intf.SaVersionData;
import com.sydador.intf.UsersRights;
import com.sydador.intf.wf.BoxDefinition;
import com.sydador.intf.wf.CommandInfo;
import com.sydador.intf.wf.CommentInfo;
import com.sydador.intf.wf.ContextInfo;
import com.sydador.intf.wf.HistoryInfo;
import com.sydador.intf.wf.TaskAuditInfo;
import com.sydador.intf.wf.TaskInfo;
import com.sydador.intf.wf.WorkflowMember;
import com.sydador.jni.SaJNIDocAccessData;
import com.sydador.jni.SaJNIDocHandle;
import com.sydador.jni.SaJNIReadBuffer;
import com.sydador.operations.Operation;
import com.sydador.osgi.server.plugin.workflow.converter.BpmnImportCallback;
import com.sydador.osgi.server.plugin.workflow.converter.BpmnImportDescription;
import com.sydador.rmi.SaACLRights;
import com.sydador.rmi.SaFeature;
import com.sydador.rmi.SaFolderClassSearchInfo;
import com.sydador.rmi.SaQueryInfo;
import com.sydador.settings.Setting;
import com.sydador.settings.SettingSearchInfo;
import com.sydador.settings.SettingSearchResult;
import com.sydador.settings.SystemFileKind;
import com.sydador.structures.LinkInfo;
import com.sydador.util.MatchKind;
import com.sydador.wf.BoxCount;
import com.sydador.wf.BoxCountType;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The interface has no fields and no default methods, so an implementing class must supply every
 * method listed, including each overload separately.
 */
public interface SaRMIClientCommand {
	/**
	 * Returns the Session for the given credentials. SaAuthenticationException is declared apart
	 * from SaSystemException, so a caller can treat a rejected logon differently from a system
	 * failure.
	 */
	public Session logon(Credentials credentials)
			throws SaSystemException, SaAuthenticationException;
	/**
	 * The boolean result is an outcome the caller can test, while failures can still arrive as
	 * either declared exception.
	 */
	public boolean logoff() throws SaSystemException,
			SaAuthenticationException;
	/**
	 * The same int licenseType is the first argument of setUsedLicense, so one type value is used
	 * both to read the count and to record usage.
	 */
	public int getLicenseCount(int licenseType) throws SaSystemException;
	public boolean setUsedLicense(int licenseType, int count)
			throws SaSystemException;
	public void setLocale(Locale locale) throws SaSystemException,
			SaAuthenticationException;
	public WorkflowMember getMembers() throws SaSystemException,
			SaAuthenticationException;
	/**
	 * Unlike the no-argument getMembers, this takes a starting member, a depth and a filter
	 * string. The result is a single WorkflowMember, so anything found below the start has to be
	 * carried inside that one object.
	 */
	public WorkflowMember getMember(WorkflowMember member,
			int depth, String filter) throws SaSystemException,
			SaAuthenticationException;
	/**
	 * Declares no checked exceptions, so callers need no try block. The result is a String, while
	 * isRevisionEnabled and sendBarcode take the mandant as an int.
	 */
	public String getMandant();
	/**
	 * The int array shape matches the userIds parameter of getTaskList and getTaskAuditList.
	 */
	public int[] getUserIdsForQuery() throws SaSystemException;
	/**
	 * loadDDCNames and loadFolderDDCNames return arrays of names. loadWorkflowDDCName returns a
	 * single name and, unlike those two, does not declare SaAuthenticationException.
	 */
	public String[] loadDDCNames() throws SaSystemException,
			SaAuthenticationException;
	public String[] loadFolderDDCNames() throws SaSystemException, SaAuthenticationException;
	public String loadWorkflowDDCName() throws SaSystemException;
	public SaSystemSetting getSystemSetting(String name)
			throws SaSystemException;
	public SaSystemInfo getSystemInfo() throws SaSystemException;
	public SaFeature getFeatures() throws SaSystemException;
	public SaUserSetting getUserSetting(String name)
			throws SaSystemException, SaAuthenticationException;
	public void setUserSetting(SaUserSetting userSettings)
			throws SaSystemException, SaAuthenticationException;
	/**
	 * The name, section and isLong triple is the same identifying argument set that deleteSetting
	 * takes.
	 */
	public Setting getSetting(String name, String section, boolean isLong)
			throws SaSystemException, SaAuthenticationException;
	public SettingSearchResult searchSettings(SettingSearchInfo searchInfo)
			throws SaSystemException, SaAuthenticationException;
	public void setSetting(Setting setting)
			throws SaSystemException, SaAuthenticationException;
	public boolean deleteSetting(String name, String section, boolean isLong)
			throws SaSystemException, SaAuthenticationException;
	/**
	 * This overload declares SaAuthenticationException and SaDDCException. The two-argument
	 * overload that also takes a mandant declares only SaSystemException, so switching between
	 * them changes the catch clauses a caller needs.
	 */
	public SaFieldDescription[] getFieldDescriptions(String ddcName)
			throws SaSystemException, SaAuthenticationException, SaDDCException;
	public String getRealDBName(String ddcName, String field, String mandant)
			throws SaSystemException;
	public SaFieldDescription[] getFieldDescriptions(String ddcName,
			String mandant) throws SaSystemException;
	public DDC getDDC(String ddcName)
			throws SaSystemException, SaAuthenticationException;
	/**
	 * Here mandant is an int, whereas getFieldDescriptions and getRealDBName take it as a String.
	 */
	public boolean isRevisionEnabled(int mandant, String ddcName)
			throws SaSystemException, SaAuthenticationException;
	/**
	 * sysFields names the fields to read, and one SaPropertyValue array comes back. A docId that
	 * cannot be resolved is reported through SaGetNodeException.
	 */
	public SaPropertyValue[] readDocumentMetadata(String docId,
			String ddcName, String[] sysFields) throws SaSystemException,
			SaAuthenticationException, SaGetNodeException;
	public String getFulltext(String ddcName, String sysRowId, String hdoc,
			String fieldName, long size)
			throws SaSystemException, SaAuthenticationException;
	public byte[] getThumbnail(String docId, int width, int height, boolean color)
			throws SaSystemException, SaAuthenticationException;
	/**
	 * Takes a raw query string and returns only ids. getStringQueryResult takes a structured
	 * SaQueryInfo instead, returns SaDocumentInfo entries and adds SaDBException.
	 */
	public List<String> getIdsFromQuery(String sQuery)
			throws SaSystemException, SaAuthenticationException;
	public List<SaDocumentInfo> getStringQueryResult(SaQueryInfo query) 
			throws SaSystemException, SaAuthenticationException, SaDBException;
	public List<String> getVersionList(String ddcName, String sysrowID)
			throws SaSystemException, SaAuthenticationException;
	public String getHDocForSysRowId(String sysRowId, String ddcName)
			throws SaSystemException, SaAuthenticationException, SaDDCException;
	/**
	 * Declares only SaSystemException, so it can be called without handling an authentication
	 * failure.
	 */
	public boolean isAlive() throws SaSystemException;
	/**
	 * params is a String-to-Object map, the same shape getTaskAuditList and getBoxCount accept, so
	 * one parameter map can be built for all three.
	 */
	public List<TaskInfo> getTaskList(int[] userIds, String domain, Map<String, Object> params)
			throws SaAuthenticationException, SaSystemException;
	public List<TaskAuditInfo> getTaskAuditList(int[] userIds, String domain, Map<String, Object> params)
			throws SaAuthenticationException, SaSystemException;
	public TaskInfo getTask(String taskIdAsString)
			throws SaAuthenticationException, SaSystemException;
	public TaskInfo getParentTask(String taskIdAsString)
			throws SaAuthenticationException, SaSystemException;
	public Collection<CommandInfo> getCommandInfos(String taskIdAsString)
			throws SaAuthenticationException, SaSystemException;
	/**
	 * This is the same as the one-argument getCommandInfos plus the transitionsOnly flag. Both declare the
	 * same exceptions.
	 */
	public Collection<CommandInfo> getCommandInfos(String taskIdAsString, boolean transitionsOnly)
			throws SaAuthenticationException, SaSystemException;
	public List<BoxDefinition> getBoxDefinitions()
			throws SaAuthenticationException, SaSystemException;
	/**
	 * Takes an int box id together with a BoxCountType and the same kind of params map as the
	 * task-list calls.
	 */
	public BoxCount getBoxCount(int boxId, BoxCountType countType,
			Map<String, Object> params) throws SaAuthenticationException,
			SaSystemException;
	/**
	 * From here through addHistory, the workflow calls add SaWorkflowException to the two common
	 * exceptions. The task-list, box and substitute calls do not declare it.
	 */
	public String executeCommand(ContextInfo contextInfo)
			throws SaAuthenticationException, SaSystemException, SaWorkflowException;
	/**
	 * Keyed by wiid, whereas getHistoryInfos and the task calls take taskIdAsString and
	 * getCompleteHistoryInfos takes docUID.
	 */
	public List<CommentInfo> getCommentInfos(String wiid)
			throws SaAuthenticationException, SaSystemException, SaWorkflowException;
	public List<HistoryInfo> getHistoryInfos(String taskIdAsString)
			throws SaAuthenticationException, SaSystemException, SaWorkflowException;
	/**
	 * Returns a list of lists, so a caller iterates two levels to reach each HistoryInfo.
	 */
	public List<List<HistoryInfo>> getCompleteHistoryInfos(String docUID)
			throws SaAuthenticationException, SaSystemException, SaWorkflowException;
	public List<String> getWorkflowDefinitions()
			throws SaAuthenticationException, SaSystemException, SaWorkflowException;
	/**
	 * level is a plain int, so its allowed values are set by the implementation.
	 */
	public void addComment(String comment, String taskUID, int level)
			throws SaAuthenticationException, SaSystemException, SaWorkflowException;
	public void addHistory(String description, String taskUID)
			throws SaAuthenticationException, SaSystemException, SaWorkflowException;
	/**
	 * getSubstitute and setSubstitute form a getter-setter pair on a String, and getOutOfOffice
	 * and setOutOfOffice do the same on a boolean.
	 */
	public String getSubstitute() throws SaAuthenticationException, SaSystemException;
	public void setSubstitute(String substitute)
			throws SaAuthenticationException, SaSystemException;
	public boolean getOutOfOffice() throws SaAuthenticationException, SaSystemException;
	public void setOutOfOffice(boolean isOutOfOffice)
			throws SaAuthenticationException, SaSystemException;
	public List<String> getUsers(String queueId)
			throws SaAuthenticationException, SaSystemException;
	/**
	 * The settings come back as a Properties object of string keys and values.
	 */
	public Properties loadSettings(String commonPart) throws SaSystemException;
	/**
	 * This and the next four accessors declare no checked exceptions. The int results of
	 * getCommitMode and getDeleteMode match the int commitMode and mode parameters taken by the
	 * save, store, ACL and delete calls.
	 */
	public int getToken();
	public Session getSession();
	public SaRMISystemConnector getSystemConnector();
	public int getCommitMode();
	public int getDeleteMode();
	/**
	 * Four writeContent overloads all return a long. The three taking an InputStream share the
	 * same exceptions, while the ContentStream overload adds StreamVerificationException.
	 */
	public long writeContent(InputStream stream, String fileName, int element, boolean doStreaming)
			throws SaSystemException, SaAuthenticationException, SaConnectException;
	public long writeContent(InputStream stream, String fileName, int element)
			throws SaSystemException, SaAuthenticationException, SaConnectException;
	public long writeContent(InputStream stream)
			throws SaSystemException, SaAuthenticationException, SaConnectException;
	public long writeContent(ContentStream stream)
			throws SaSystemException, SaAuthenticationException, SaConnectException, StreamVerificationException;
	/**
	 * closeDocument and readDocumentNext both take an SaJNIDocHandle, whereas readDocumentFirst
	 * starts from a docId string.
	 */
	public void closeDocument(SaJNIDocHandle handle)
			throws SaSystemException, SaAuthenticationException, SaGetNodeException;
	/**
	 * mode is a plain int, so the compiler accepts any value. The allowed range is set by the
	 * implementation, not by this signature.
	 */
	public SaSaveInfo deleteDocument(int mode, String docId)
			throws SaSystemException, SaAuthenticationException,
			SaGetNodeException, SaDDCException;
	/**
	 * currentRevision and element select what to read. The SaJNIReadBuffer result is the type
	 * readDocumentNext also returns.
	 */
	public SaJNIReadBuffer readDocumentFirst(String docId,
			boolean currentRevision, int element) throws SaSystemException,
			SaAuthenticationException, SaGetNodeException;
	/**
	 * Declares SaSetNodeException and SaConnectException in addition to the exceptions
	 * readDocumentFirst declares, so a loop over both calls must catch the wider set.
	 */
	public SaJNIReadBuffer readDocumentNext(SaJNIDocHandle handle)
			throws SaSystemException, SaAuthenticationException,
			SaSetNodeException, SaGetNodeException, SaConnectException;
	public SaVersionData readVersionMetadata(String name)
			throws SaSystemException, SaAuthenticationException,
			SaDDCException, SaGetNodeException;
	/**
	 * The properties arrive as a List here and in saveDocument, while readDocumentMetadata returns
	 * them as an array.
	 */
	public SaSaveInfo createDocument(String dbName,
			List<SaPropertyValue> properties) throws SaSystemException,
			SaAuthenticationException, SaDDCException, SaGetNodeException;
	/**
	 * Takes no document argument, so which document it affects depends on state held by the
	 * implementation.
	 */
	public void discardDocument() throws SaSystemException;
	/**
	 * Has the same leading parameters as storeDocument, plus an xhDoc string between
	 * versionComment and dbName.
	 */
	public SaSaveInfo cacheDocument(boolean isNew, int commitMode, String versionComment,
			String xhDoc, String dbName, String acls)
			throws SaSystemException, SaAuthenticationException,
			SaGetNodeException, SaSetNodeException, SaDDCException;
	public SaSaveInfo createLink(LinkInfo linkInfo)
			throws SaSystemException, SaAuthenticationException,
			SaDDCException, SaGetNodeException;
	/**
	 * Identifies the target by docId and ddcName, unlike storeDocument, which takes no document
	 * id.
	 */
	public SaSaveInfo saveDocument(String docId, String ddcName,
			List<SaPropertyValue> properties) throws SaSystemException,
			SaAuthenticationException, SaGetNodeException,
			SaDDCException;
	/**
	 * This differs from the saveDocument above only by the trailing resolveLinks flag and declares
	 * the same exceptions. Either form can replace the other without touching error handling.
	 */
	public SaSaveInfo saveDocument(String docId, String ddcName,
			List<SaPropertyValue> properties, boolean resolveLinks) throws SaSystemException,
			SaAuthenticationException, SaGetNodeException,
			SaDDCException;
	/**
	 * With no docId parameter, this acts on the document the implementation currently holds, and
	 * isNew tells it whether that document is new.
	 */
	public SaSaveInfo storeDocument(boolean isNew, int commitMode, String versionComment,
			String dbName, String acls) throws SaSystemException,
			SaAuthenticationException, SaGetNodeException,
			SaSetNodeException, SaDDCException;
	/**
	 * This differs from the storeDocument above only by the trailing checkout flag, with
	 * identical exceptions.
	 */
	public SaSaveInfo storeDocument(boolean isNew, int commitMode, String versionComment,
			String dbName, String acls, boolean checkout) throws SaSystemException,
			SaAuthenticationException, SaGetNodeException,
			SaSetNodeException, SaDDCException;
	/**
	 * checkoutDocument and dsicardCheckout take a docId and share the same exception set.
	 * releaseDocument takes an hDoc and a comment instead.
	 */
	public void checkoutDocument(String docId) throws SaSystemException,
			SaAuthenticationException, SaGetNodeException;
	public void dsicardCheckout(String docId) throws SaSystemException,
			SaAuthenticationException, SaGetNodeException;
	public void releaseDocument(String hDoc, String comment)
			throws SaSystemException, SaAuthenticationException,
			SaGetNodeException;
	/**
	 * Takes only a version id string and returns an SaSaveInfo, the same result type the other
	 * save-type calls return.
	 */
	public SaSaveInfo restoreVersion(String versionID) throws SaSystemException,
			SaAuthenticationException, SaDDCException, SaGetNodeException;
	/**
	 * clearContent and setElementMark, like storeDocument, take no document argument and so rely
	 * on implementation state.
	 */
	public void clearContent() throws SaSystemException,
			SaAuthenticationException, SaGetNodeException,
			SaSetContentException, SaConnectException;
	public void setElementMark(int elementId) throws SaSystemException,
			SaAuthenticationException, SaConnectException;
	/**
	 * The int overload and the Integer array overload declare identical exceptions, so either can
	 * be used without changing error handling.
	 */
	public void removeElement(int elementId) throws SaSystemException,
			SaAuthenticationException, SaGetNodeException,
			SaSetContentException, SaConnectException;
	public void removeElement(Integer[] elementIds) throws SaSystemException,
			SaAuthenticationException, SaGetNodeException,
			SaSetContentException, SaConnectException;
	public SaLockInfo getLockInfo(String infoParameter)
			throws SaSystemException, SaAuthenticationException,
			SaLockException, SaGetNodeException;
	/**
	 * The boolean result reports the outcome. This is the only lock call that declares
	 * SaPropertyException, so callers of lockNode need a broader catch than for unlockNode or
	 * getLockInfo.
	 */
	public boolean lockNode(String docId, String ddcName, int lockType,
			boolean sessionScoped) throws SaSystemException,
			SaAuthenticationException, SaLockException,
			SaGetNodeException, SaPropertyException;
	public boolean unlockNode(String docId, String ddcName)
			throws SaSystemException, SaAuthenticationException,
			SaLockException, SaGetNodeException;
	/**
	 * Returns SaJNIDocAccessData for a node by hDoc, while getFolderRights returns the
	 * SaDocAccessData type for a folder.
	 */
	public SaJNIDocAccessData getNodeAccessData(String hDoc)
			throws SaSystemException, SaAuthenticationException,
			SaGetNodeException;
	/**
	 * The commit flag picks between committing and discarding the work begun by startTransaction.
	 * Both calls declare only SaSystemException.
	 */
	public void finishTransaction(boolean commit) throws SaSystemException;
	public void startTransaction() throws SaSystemException;
	/**
	 * indexOfContentElement selects the content element, and the annotations travel as a single
	 * String in both directions through setAnnotations.
	 */
	public String getAnnotations(String hDoc, int indexOfContentElement, boolean currentRevision)
			throws SaAuthenticationException, SaSystemException;
	public void setAnnotations(String hDoc, int indexOfContentElement, String annotations)
			throws SaAuthenticationException, SaSystemException;
	/**
	 * The overload taking a mandant string has the same return type and exception as this one.
	 */
	public List<String> getLocks(String ddcName)
			throws SaSystemException;
	public List<String> getLocks(String ddcName, String mandant)
			throws SaSystemException;
	/**
	 * Returns the ACL names as one String rather than a list.
	 */
	public String getACLNames(String hDoc)
			throws SaSystemException, SaGetNodeException,
			SaAuthenticationException, SaDDCException;
	public List<String> getInvolvedUsers(String hDoc)
			throws SaSystemException, SaAuthenticationException,
			SaDDCException, SaGetNodeException;
	/**
	 * Like storeDocument, it takes commitMode and versionComment, and it adds SaSetACLException to
	 * the node and class exceptions.
	 */
	public SaSaveInfo setACLName(String ddcname, String hDoc, String acl, int commitMode, String versionComment)
			throws SaSystemException, SaAuthenticationException,
			SaDDCException, SaSetACLException, SaSetNodeException,
			SaGetNodeException;
			/**
			 * Marked deprecated, so callers get a compiler warning. getAcls returns SaAcl objects
			 * where this returns plain strings.
			 */
			@Deprecated
	public List<String> getAllACLs() throws SaSystemException,
			SaAuthenticationException;
	public SaACLRights getACLRights(String[] names)
			throws SaSystemException, SaAuthenticationException;
	/**
	 * The SQL transaction pair is separate from startTransaction and finishTransaction. Its start
	 * takes an id and its finish takes a ddcName next to the commit flag.
	 */
	public void startSQLTransaction(String id) throws SaSystemException;
	public void finishSQLTransaction(boolean commit, String ddcName)
			throws SaSystemException;
	/**
	 * Every folder call from here to getFolderRights takes folderTableDDC first, except
	 * createFolder. depth and allowedMaxNrOfChildFoldersPerLevel are ints whose limits the
	 * implementation sets.
	 */
	public List<SaDocumentInfo> getFolderChildren(String folderTableDDC, String folderId, int depth, SaQueryInfo queryInfo, int allowedMaxNrOfChildFoldersPerLevel) throws SaSystemException, SaAuthenticationException,
			SaDBException, SaFolderException;
	public SaDocumentInfo getFolderInfo(String folderTableDDC, String folderId,
			boolean forceLoadVariables) throws SaSystemException,
			SaAuthenticationException, SaDBException, SaFolderException;
	public SaDocumentInfo getFolderParent(String folderTableDDC, String folderId)
			throws SaSystemException, SaAuthenticationException, SaDBException;
	/**
	 * Returns a list even when exact is requested, so a caller must handle zero or several
	 * matches.
	 */
	public List<SaDocumentInfo> getFolderFromPath(String folderTableDDC, String startNodeId,
			String folderPath, boolean exact) throws SaSystemException,
			SaAuthenticationException, SaDBException;
	public String createFolder(SaFolderSaveInfo saveInfo)
			throws SaSystemException, SaAuthenticationException,
			SaDDCException;
	public void updateFolder(String folderTableDDC, String folderId,
			List<SaPropertyValue> properties) throws SaSystemException,
			SaAuthenticationException, SaDDCException;
	public List<SaDocumentInfo> searchFolderDocuments(
			String folderTableDDC, String folderId, SaQueryInfo queryInfo)
			throws SaSystemException, SaAuthenticationException,
			SaDDCException;
	public void deleteFolder(String folderTableDDC, String folderId)
			throws SaSystemException, SaAuthenticationException,
			SaDDCException;
	/**
	 * copyFolder returns a String while moveFolder returns nothing. Both take beforeChild to place
	 * the folder among the destination's children.
	 */
	public String copyFolder(String folderTableDDC,
			String folderId, String destinationId,
			String beforeChild, boolean withDocuments) throws SaSystemException,
			SaAuthenticationException, SaDDCException;
	public void moveFolder(String folderTableDDC,
			String folderId, String destinationId,
			String beforeChild) throws SaSystemException,
			SaAuthenticationException, SaDDCException;
	/**
	 * addToFolder names the document by documentId, while removeFromFolder takes documentSysRowId.
	 * addToFolder alone also declares SaSetNodeException.
	 */
	public void addToFolder(String folderTableDDC, String documentId, String documentDDC,
			String folderId) throws SaSystemException,
			SaAuthenticationException, SaDDCException, SaSetNodeException;
	public void removeFromFolder(String folderTableDDC,
			String documentSysRowId, String documentDDC,
			String folderId) throws SaSystemException,
			SaAuthenticationException, SaDDCException;
	public void moveToFolder(String folderTableDDC, String documentId, String documentDDC, String folderId, String destinationId) 
			throws SaSystemException, SaAuthenticationException, SaDDCException;
	/**
	 * The list form and getDocumentFolderCount take the same three arguments and exceptions. The
	 * count is a long.
	 */
	public List<SaDocumentInfo> getDocumentFolders(String folderTableDDC, String documentDDC, String sysRowId) throws SaSystemException, SaAuthenticationException, SaDDCException, SaSetNodeException;
	public long getDocumentFolderCount(String folderTableDDC, String documentDDC, String sysRowId) throws SaSystemException, SaAuthenticationException, SaDDCException, SaSetNodeException;
	public void setFolderAcl(String folderTableDDC, String folderId, String aclName) 
			throws SaSystemException, SaAuthenticationException, SaDDCException;
	public SaDocAccessData getFolderRights(String folderTableDDC, String folderId) throws SaSystemException, SaAuthenticationException, SaDDCException;
	public SaFolderClass getFolderClass(String ddcName) throws SaSystemException, SaAuthenticationException, SaDDCException;
	/**
	 * Returns a Set, so the result carries no order.
	 */
	public Set<SaFolderClass> searchFolderClass(SaFolderClassSearchInfo searchInfo) throws SaSystemException, SaAuthenticationException;
	public String resolveLatestHdoc(String hdocID) throws SaSystemException,
			SaAuthenticationException;
	public List<String> getSystemFiles(SystemFileKind kind, String filter)
			throws SaSystemException, SaAuthenticationException;
	/**
	 * The event type is the nested ProtoEvents type of SaConstants, not a plain int or String.
	 */
	public void logClientEvent(String hdoc, SaConstants.ProtoEvents eventType,
			String remark) throws SaSystemException,
			SaAuthenticationException;
	public List<SaAcl> getAcls() throws SaSystemException,
			SaAuthenticationException;
	/**
	 * The callback object is passed alongside the description, so the implementation can report
	 * back through it during the import.
	 */
	public void storeBpmn(BpmnImportDescription description,
			BpmnImportCallback callback) throws SaSystemException,
			SaAuthenticationException;
	/**
	 * Takes the old password together with the new one, so the call carries both secrets.
	 */
	public void changePassword(String username, String oldpass, String client,
			String newPassword) throws SaAuthenticationException,
			SaSystemException;
	public List<UsersRights> getAuthorizedUsers(String hdocId, String rights,
			MatchKind exactMatch) throws SaAuthenticationException,
			SaSystemException;
	/**
	 * The size comes back as an int, whereas writeContent results are longs.
	 */
	public int getArchivedSize(String hdocId)
			throws SaAuthenticationException, SaSystemException;
	/**
	 * The three lookup-entry calls are all deprecated and pass entry fields as Properties. Create
	 * returns the id string that update and delete then take.
	 */
	@Deprecated
	public String createLookupEntry(String ddc,
			Properties props) throws SaSystemException,
			SaAuthenticationException, SaDDCException;
	@Deprecated
	public void updateLookupEntry(String ddc,
			String id, Properties props)
			throws SaSystemException, SaAuthenticationException,
			SaDDCException;
	@Deprecated
	public void deleteLookupEntry(String ddc, String id)
			throws SaSystemException, SaAuthenticationException,
			SaDDCException;
	/**
	 * The name and the data stream are passed together. The signature does not say who
	 * closes the stream, so callers and implementations must agree on it.
	 */
	public void storeSystemFile(SystemFileKind fileKind, String name,
			InputStream data) throws SaSystemException,
			SaAuthenticationException;
	/**
	 * Returns an InputStream for the caller to read. getSystemFiles, storeSystemFile and
	 * loadSystemFile all take a SystemFileKind.
	 */
	public InputStream loadSystemFile(SystemFileKind fileKind, String file)
			throws SaSystemException, SaAuthenticationException;
	public String getRMIVersion() throws SaSystemException;
	/**
	 * Each folder id maps to a Long, and a Set of FolderUpdateInfo comes back.
	 */
	public Set<FolderUpdateInfo> getFolderUpdateInfo(Map<String, Long> folderIds)
			throws SaSystemException, SaAuthenticationException;
	public void setVariables(int element, Map<String, String> variableMap) 
			throws SaAuthenticationException, SaSystemException;
	public SapDocInfo checkSapUrl(String sapUrl) throws SaSystemException, SaSapUrlException,
			SaAuthenticationException;
	/**
	 * The type parameter binds the result to the Operation's type argument and requires it to be
	 * Serializable. For example, an Operation<String> yields a String with no cast.
	 */
	public <T extends Serializable> T invoke(Operation<T> op) throws SaSystemException,
			SaAuthenticationException;
	public void sendBarcode(String indexMask, String docUid, String contentRep, String sid, String docType, String value, int mandant) throws SaSystemException,
			SaAuthenticationException;
	/**
	 * Declares no checked exceptions. getEventsEnabled and setEventsEnabled form a getter-setter
	 * pair on a boolean.
	 */
	public List<SaRMIServerInfo> getServerInfos();
	public void setEventsEnabled(boolean eventsEnabled) throws SaSystemException, SaAuthenticationException;
	public boolean getEventsEnabled() throws SaSystemException, SaAuthenticationException;
}
