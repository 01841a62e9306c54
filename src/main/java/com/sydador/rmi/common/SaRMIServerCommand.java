/*
 * Declares every call a client can make on the server's application object. Because it is a
 * java.rmi.Remote interface, each method declares RemoteException, and all arguments and results
 * cross the wire by serialization. The session token ties calls together, and the server keeps
 * state per session: storeDocument, cacheDocument, discardDocument, clearContent, setVariables,
 * setElementMark and removeElement name no document and act on the one the session is editing.
 * Content goes up whole inside a SerializableStream passed to writeDocument, and comes down in
 * blocks through readDocumentFirst, readDocumentNext and closeDocument. Every folder call names
 * the folder table's DDC explicitly.
 */
package com.sydador.rmi.common;

import com.sydador.bean.SapDocInfo;
import com.sydador.connector.authentication.Credentials;
import com.sydador.connector.authentication.Session;
import com.sydador.constants.SaConstants;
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
import com.sydador.rmi.SaFolderClassSearchInfo;
import com.sydador.rmi.SaQueryInfo;
import com.sydador.rmi.SerializableStream;
import com.sydador.rmi.serverexception.SaRMISapException;
import com.sydador.settings.Setting;
import com.sydador.settings.SettingSearchInfo;
import com.sydador.settings.SettingSearchResult;
import com.sydador.settings.SystemFileKind;
import com.sydador.structures.LinkInfo;
import com.sydador.util.MatchKind;
import com.sydador.wf.BoxCount;
import com.sydador.wf.BoxCountType;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The server's application object, bound as "SaRMIServer" in its RMI registry. Most calls take the
 * token of the session that {@link #logon(Credentials)} handed out. The server reports its own
 * failures as com.sydador.rmi.serverexception.* exceptions, which reach the client as the cause of
 * a {@link java.rmi.ServerException}.
 */
public interface SaRMIServerCommand extends Remote {

	// --- session

	Session logon(Credentials credentials) throws RemoteException;

	boolean logoff(int token) throws RemoteException;

	boolean isAlive(int token) throws RemoteException;

	/**
	 * Takes no token, so a client can call it before logon.
	 */
	String getRMIVersion() throws RemoteException;

	/**
	 * Takes no token: the user and old password are passed instead, so it can be called without a
	 * session, for example after logon has thrown SaRMIPasswordExpiredException.
	 */
	void changePassword(String user, String oldPassword, String client, String newPassword) throws RemoteException;

	/**
	 * Runs the operation for the session and returns its result.
	 */
	<T extends Serializable> T invoke(int token, Operation<T> operation) throws RemoteException;

	// --- definitions

	int[] getUserIdsForQuery(int token) throws RemoteException;

	/**
	 * The session-bound variant; SaRMISystemCommand offers one keyed by table name and mandant
	 * instead.
	 */
	SaFieldDescription[] getFieldDescriptions(int token, String ddcName) throws RemoteException;

	String[] loadDDCNames(int token) throws RemoteException;

	String[] loadFolderDDCNames(int token) throws RemoteException;

	/**
	 * Takes no token, so the answer cannot depend on the caller's session.
	 */
	String loadWorkflowDDCName() throws RemoteException;

	/**
	 * Takes a numeric mandant instead of a token, so it needs no session.
	 */
	boolean isRevisionEnabled(int mandant, String ddcName) throws RemoteException;

	DDC getDDC(int token, String ddcName) throws RemoteException;

	// --- settings

	SaUserSetting getUserSetting(int token, String accessKey) throws RemoteException;

	void setUserSetting(int token, SaUserSetting setting) throws RemoteException;

	/**
	 * Name, section and isLong together select one setting; deleteSetting takes the same three.
	 */
	Setting getSetting(int token, String name, String section, boolean isLong) throws RemoteException;

	SettingSearchResult searchSettings(int token, SettingSearchInfo searchInfo) throws RemoteException;

	void setSetting(int token, Setting setting) throws RemoteException;

	boolean deleteSetting(int token, String name, String section, boolean isLong) throws RemoteException;

	/**
	 * Takes only the token, so the locale is set for the session, not for one call.
	 */
	void setLocale(int token, Locale locale) throws RemoteException;

	// --- documents: create, update, store

	SaSaveInfo createDocument(int token, String dbName, List<SaPropertyValue> values) throws RemoteException;

	SaSaveInfo createLink(int token, LinkInfo link) throws RemoteException;

	/**
	 * Unlike createDocument, names an existing document through hexUID and passes the resolveLinks
	 * flag along with the metadata.
	 */
	SaSaveInfo saveDocument(int token, String hexUID, String dbName, List<SaPropertyValue> metadata, boolean resolveLinks)
			throws RemoteException;

	SaSaveInfo storeDocument(int token, boolean isNew, int commitMode, String versionComment, String dbName, String acls,
			boolean checkout) throws RemoteException;

	/**
	 * Takes the same arguments as storeDocument, plus xhDoc and minus checkout.
	 */
	SaSaveInfo cacheDocument(int token, boolean isNew, int commitMode, String versionComment, String xhDoc, String dbName,
			String acls) throws RemoteException;

	void discardDocument(int token) throws RemoteException;

	/**
	 * Adds the stream's content as an element of the document being edited and returns the
	 * document's element count afterwards.
	 */
	long writeDocument(int token, SerializableStream stream) throws RemoteException;

	/**
	 * Slot 0 holds the document's variables, slot n + 1 those of element n.
	 */
	void setVariables(int token, int element, Map<String, String> variables) throws RemoteException;

	void setElementMark(int token, int element) throws RemoteException;

	void removeElement(int token, int element) throws RemoteException;

	/**
	 * Overload for several elements; a call with a plain int resolves to the single-element
	 * version above.
	 */
	void removeElement(int token, Integer[] elements) throws RemoteException;

	void clearContent(int token) throws RemoteException;

	/**
	 * Takes only the token, so the transaction belongs to the session; finishTransaction takes the
	 * commit flag that ends it.
	 */
	void startTransaction(int token) throws RemoteException;

	void finishTransaction(int token, boolean commit) throws RemoteException;

	/**
	 * One of the few document calls that names its target explicitly, through hDoc rather than the
	 * session's current document.
	 */
	SaSaveInfo deleteDocument(int token, int mode, String hDoc) throws RemoteException;

	// --- documents: read

	/**
	 * Opens an element and returns its first block with the handle for the next ones.
	 */
	SaJNIReadBuffer readDocumentFirst(int token, String hdoc, boolean currentRevision, int element) throws RemoteException;

	/**
	 * Returns the block that starts at the handle's offset.
	 */
	SaJNIReadBuffer readDocumentNext(int token, SaJNIDocHandle handle) throws RemoteException;

	/**
	 * Takes the handle that came back inside the read buffers, and so ends the sequence that
	 * readDocumentFirst began.
	 */
	void closeDocument(int token, SaJNIDocHandle handle) throws RemoteException;

	byte[] getThumbnail(int token, String hdoc, int wx, int wy, boolean color) throws RemoteException;

	SaVersionData readVersionMetadata(int token, String versionID) throws RemoteException;

	SaSaveInfo restoreVersion(int token, String versionID) throws RemoteException;

	SaJNIDocAccessData getNodeAccessData(int token, String hDoc) throws RemoteException;

	int getArchivedSize(int token, String hDoc) throws RemoteException;

	String resolveLatestHdoc(int token, String oldHdoc) throws RemoteException;

	// --- check out, release, locks

	void checkoutDocument(int token, String hDoc) throws RemoteException;

	void discardCheckout(int token, String hDoc) throws RemoteException;

	void releaseDocument(int token, String hDoc, String comment) throws RemoteException;

	/**
	 * The lock calls address a node by sysRowId (and, for lockNode and unlockNode, the DDC name),
	 * while check-out and release use hDoc; getHDocForSysRowId links the two.
	 */
	SaLockInfo getLockInfo(int token, String sysRowId) throws RemoteException;

	/**
	 * lockType and sessionScoped are passed to the server unchanged.
	 */
	boolean lockNode(int token, String sysRowId, String ddcName, int lockType, boolean sessionScoped) throws RemoteException;

	/**
	 * Takes the same sysRowId and ddcName as lockNode, but no lock type.
	 */
	boolean unlockNode(int token, String sysRowId, String ddcName) throws RemoteException;

	// --- annotations (the two calls take hDoc and the element index in different orders)

	String getAnnotations(int token, int indexOfContentElement, String hDoc, boolean currentRevision) throws RemoteException;

	void setAnnotations(int token, String hDoc, int indexOfContentElement, String annotations) throws RemoteException;

	// --- ACLs and rights

	String getACLNames(int token, String hDoc) throws RemoteException;

	List<String> getInvolvedUsers(int token, String hDoc) throws RemoteException;

	/**
	 * Like storeDocument, takes a commitMode and a versionComment and returns SaSaveInfo.
	 */
	SaSaveInfo setACLName(int token, String ddcname, String hDoc, String acl, int commitMode, String versionComment)
			throws RemoteException;

	/**
	 * Returns plain names; getAcls below returns SaAcl objects.
	 */
	@Deprecated
	List<String> getAllACLs(int token) throws RemoteException;

	List<SaAcl> getAcls(int token) throws RemoteException;

	/**
	 * Takes several ACL names in one call and returns a single SaACLRights for all of them.
	 */
	SaACLRights getACLRights(int token, String[] acls) throws RemoteException;

	/**
	 * The rights string is compared according to the given MatchKind.
	 */
	List<UsersRights> getAuthorizedUsers(int token, String hDoc, String rights, MatchKind match) throws RemoteException;

	// --- queries and lookup entries

	List<SaDocumentInfo> getStringQueryResult(int token, SaQueryInfo query) throws RemoteException;

	/**
	 * The fields array chooses which properties come back, one SaPropertyValue per entry.
	 */
	SaPropertyValue[] readDocumentMetadata(int token, String sysRowId, String ddcName, String[] fields) throws RemoteException;

	List<String> getVersionList(int token, String ddcName, String sysRowId) throws RemoteException;

	/**
	 * Maps the sysRowId used by metadata and lock calls to the hDoc used by content calls.
	 */
	String getHDocForSysRowId(int token, String sysRowId, String ddcName) throws RemoteException;

	/**
	 * The client always passes true for the flag.
	 */
	List<String> getIdsFromQuery(int token, String query, boolean flag) throws RemoteException;

	/**
	 * Takes both sysRowId and hdoc, together with a field name and a long length.
	 */
	String getFulltext(int token, String ddcName, String sysRowId, String hdoc, String fieldName, long length)
			throws RemoteException;

	/**
	 * Unlike startTransaction, this one is tied to a DDC name, and finishSQLTransaction takes the
	 * DDC name as well.
	 */
	void startSQLTransaction(int token, String ddcName) throws RemoteException;

	void finishSQLTransaction(int token, boolean commit, String ddcName) throws RemoteException;

	/**
	 * The three lookup-entry calls take the DDC and pass values as Properties; delete and update
	 * name the entry by an id string.
	 */
	@Deprecated
	String createLookupEntry(int token, String ddc, Properties props) throws RemoteException;

	@Deprecated
	void deleteLookupEntry(int token, String ddc, String id) throws RemoteException;

	@Deprecated
	void updateLookupEntry(int token, String ddc, String id, Properties props) throws RemoteException;

	// --- folders

	void addToFolder(int token, String folderTableDDC, String documentId, String documentDDC, String folderId)
			throws RemoteException;

	/**
	 * destinationId and beforeChild place the copy among the destination's children; the returned
	 * string is the result the server reports.
	 */
	String copyFolder(int token, String folderTableDDC, String folderId, String destinationId, String beforeChild,
			boolean withDocuments) throws RemoteException;

	/**
	 * The SaFolderSaveInfo carries the table DDC, parent, beforeChild, name, type and values; an
	 * implementation is SaFolderSaveInfoImpl.
	 */
	String createFolder(int token, SaFolderSaveInfo info) throws RemoteException;

	void deleteFolder(int token, String folderTableDDC, String folderId) throws RemoteException;

	List<SaDocumentInfo> getDocumentFolders(int token, String folderTableDDC, String documentDDC, String sysRowId)
			throws RemoteException;

	/**
	 * Returns only a count, where getDocumentFolders returns the full list for the same three
	 * arguments.
	 */
	long getDocumentFolderCount(int token, String folderTableDDC, String documentDDC, String sysRowId) throws RemoteException;

	/**
	 * The filter is an SaQueryInfo, so it brings its own named parameters; depth and the per-level
	 * limit bound how far and how wide the tree is read.
	 */
	List<SaDocumentInfo> getFolderChildren(int token, String folderTableDDC, String folderId, int depth, SaQueryInfo filter,
			int allowedMaxNrOfChildFoldersPerLevel) throws RemoteException;

	/**
	 * The forceLoadVariables flag is passed to the server with the folder id.
	 */
	SaDocumentInfo getFolderInfo(int token, String folderTableDDC, String folderId, boolean forceLoadVariables)
			throws RemoteException;

	/**
	 * Returns a list even though it is given one path; the exact flag is passed along.
	 */
	List<SaDocumentInfo> getFolderFromPath(int token, String folderTableDDC, String startNodeId, String folderPath,
			boolean exact) throws RemoteException;

	SaDocumentInfo getFolderParent(int token, String folderTableDDC, String folderId) throws RemoteException;

	SaDocAccessData getFolderRights(int token, String folderTableDDC, String folderId) throws RemoteException;

	/**
	 * Takes the same placement arguments as copyFolder, but no withDocuments flag.
	 */
	void moveFolder(int token, String folderTableDDC, String folderId, String destinationId, String beforeChild)
			throws RemoteException;

	/**
	 * Moves a document, not a folder: documentId and documentDDC name it, and folderId and
	 * destinationId are its old and new folder.
	 */
	void moveToFolder(int token, String folderTableDDC, String documentId, String documentDDC, String folderId,
			String destinationId) throws RemoteException;

	void removeFromFolder(int token, String folderTableDDC, String documentSysRowId, String documentDDC, String folderId)
			throws RemoteException;

	/**
	 * The filter is an SaQueryInfo, so a query string with named parameters.
	 */
	List<SaDocumentInfo> searchFolderDocuments(int token, String folderTableDDC, String folderId, SaQueryInfo hqlFilter)
			throws RemoteException;

	void setFolderAcl(int token, String folderTableDDC, String folderId, String aclName) throws RemoteException;

	void updateFolder(int token, String folderTableDDC, String folderId, List<SaPropertyValue> values) throws RemoteException;

	/**
	 * Looks up one class by its full name; searchFolderClass below matches by prefix, so a search
	 * for "inv" also returns a class named "Invoice".
	 */
	SaFolderClass getFolderClass(int token, String className) throws RemoteException;

	Set<SaFolderClass> searchFolderClass(int token, SaFolderClassSearchInfo searchInfo) throws RemoteException;

	/**
	 * Takes a map from folder id to a Long and answers with a set of FolderUpdateInfo.
	 */
	Set<FolderUpdateInfo> getFolderUpdateInfo(int token, Map<String, Long> folderIds) throws RemoteException;

	// --- system files, events, client log, SAP, barcode

	List<String> getSystemFiles(int token, SystemFileKind kind, String filter) throws RemoteException;

	/**
	 * The whole file travels as one byte array in a single call, unlike document content, which
	 * goes in blocks through SerializableStream.
	 */
	void storeSystemFile(int token, SystemFileKind kind, String name, byte[] content) throws RemoteException;

	/**
	 * Returns the whole file as one array.
	 */
	byte[] loadSystemFile(int token, SystemFileKind kind, String name) throws RemoteException;

	/**
	 * Takes only the token, so the flag belongs to the session; getEventsEnabled reads it back.
	 */
	void setEventsEnabled(int token, boolean enabled) throws RemoteException;

	boolean getEventsEnabled(int token) throws RemoteException;

	/**
	 * Tags the event with the document's hdoc and the free-text remark.
	 */
	void logClientEvent(int token, String hdoc, SaConstants.ProtoEvents event, String remark) throws RemoteException;

	/**
	 * Throws SaRMISapException, not wrapped, when the URL names no document.
	 */
	SapDocInfo checkSapUrl(int token, String url) throws RemoteException, SaRMISapException;

	/**
	 * Passes a mandant explicitly, although the token already names a session.
	 */
	void sendBarcode(int token, String indexMask, String docUid, String contentRep, String sid, String docType, String value,
			int mandant) throws RemoteException;

	// --- workflow

	List<TaskInfo> getTaskList(int token, int[] ids, String filter, Map<String, Object> parameter) throws RemoteException;

	/**
	 * Takes the same ids, filter and parameter map as getTaskList.
	 */
	List<TaskAuditInfo> getTaskAuditList(int token, int[] ids, String filter, Map<String, Object> parameter)
			throws RemoteException;

	TaskInfo getTask(int token, String taskID) throws RemoteException;

	TaskInfo getParentTask(int token, String taskID) throws RemoteException;

	/**
	 * Keyed by taskUID; executeCommand then receives a ContextInfo.
	 */
	Collection<CommandInfo> getCommandInfos(int token, String taskUID) throws RemoteException;

	List<BoxDefinition> getBoxDefinitions(int token) throws RemoteException;

	/**
	 * The parameters map is passed along with the box id and BoxCountType.
	 */
	BoxCount getBoxCount(int token, int boxId, BoxCountType type, Map<String, Object> parameters) throws RemoteException;

	/**
	 * Returns the new task's id when the command starts a process.
	 */
	String executeCommand(int token, ContextInfo contextInfo) throws RemoteException;

	/**
	 * The comment is attached to the task given by taskUID; level is an int passed on unchanged.
	 */
	void addComment(int token, String comment, String taskUID, int level) throws RemoteException;

	void addHistory(int token, String description, String taskUID) throws RemoteException;

	List<CommentInfo> getCommentInfos(int token, String taskUID) throws RemoteException;

	List<HistoryInfo> getHistoryInfos(int token, String taskUID) throws RemoteException;

	/**
	 * Keyed by document, not by task, and returns a list of history lists, where getHistoryInfos
	 * returns one list for one task.
	 */
	List<List<HistoryInfo>> getCompleteHistoryInfos(int token, String docUID) throws RemoteException;

	List<String> getWorkflowDefinitions(int token) throws RemoteException;

	boolean getOutOfOffice(int token) throws RemoteException;

	/**
	 * Out-of-office and substitute each have a getter and a setter that take only the token, so
	 * they apply to the session's user.
	 */
	void setOutOfOffice(int token, boolean isOutOfOffice) throws RemoteException;

	String getSubstitute(int token) throws RemoteException;

	void setSubstitute(int token, String substituteName) throws RemoteException;

	List<String> getUsers(int token, String filter) throws RemoteException;

	WorkflowMember getMembers(int token) throws RemoteException;

	/**
	 * Takes a member from getMembers back as input, together with a depth and a filter.
	 */
	WorkflowMember getMember(int token, WorkflowMember member, int depth, String filter) throws RemoteException;

	/**
	 * Passes the callback together with the import description.
	 */
	void storeBpmn(int token, BpmnImportDescription bpmnDescription, BpmnImportCallback callback) throws RemoteException;
}
