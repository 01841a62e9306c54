/*
 * Part of the stand-in document server (test classpath only): folders. Each folder class is a
 * table of folders.sql holding one tree (parents, names, order, ACL names, change times); the table
 * FOLDERMEMBER holds the documents each folder holds. Filters run as SQL on the database.
 */
package stubs.server;

import com.sydador.bean.SaDocAccessDataImpl;
import com.sydador.exception.SaFolderNameException;
import com.sydador.folder.FolderUpdateInfo;
import com.sydador.folder.SaFolderClass;
import com.sydador.intf.SaDocAccessData;
import com.sydador.intf.SaDocumentInfo;
import com.sydador.intf.SaFieldDescription;
import com.sydador.intf.SaFolderSaveInfo;
import com.sydador.intf.SaPropertyValue;
import com.sydador.rmi.SaFolderClassSearchInfo;
import com.sydador.rmi.SaQueryInfo;
import com.sydador.rmi.serverexception.SaRMIDDCException;
import com.sydador.rmi.serverexception.SaRMIFolderException;
import com.sydador.rmi.serverexception.SaRMISetNodeException;
import com.sydador.util.ClassicConnectorUtil;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class FolderPart {

	/** The columns of a folder table that the server fills. */
	private static final Set<String> SERVER_COLUMNS = Set.of("SYSROWID", "SYSHDOC", "SYSPARENTID", "SYSFOLDERNAME",
			"SYSPOSITION", "SYSACL", "SYSCHANGED");

	private final Store store;
	private final ClassicConnectorUtil names = new ClassicConnectorUtil();

	FolderPart(Store store) {
		this.store = store;
	}

	public synchronized String createFolder(int token, SaFolderSaveInfo info) throws RemoteException {
		store.session(token);
		final String table = table(info.getFolderTableDDC());
		final String parent = empty(info.getParentId()) ? null : id(table, info.getParentId());
		final Map<String, Object> values = values(table, info.getValues());
		checkName(table, parent, info.getFolderName(), "");
		if (info.getNodeType() != null || values.get("NODETYPE") == null) {
			values.put("NODETYPE", info.getNodeType() == null ? "FOLDER" : info.getNodeType().name());
		}
		final String id = Documents.newId();
		values.put("SYSROWID", id);
		values.put("SYSHDOC", id);
		values.put("SYSPARENTID", parent);
		values.put("SYSFOLDERNAME", info.getFolderName());
		values.put("SYSPOSITION", place(table, parent, info.getBeforeChild()));
		values.put("SYSACL", parent == null ? null : row(table, parent).get("SYSACL"));
		values.put("SYSCHANGED", store.now());
		insert(table, values);
		touch(table, parent);
		return id;
	}

	public synchronized void updateFolder(int token, String folderTableDDC, String folderId, List<SaPropertyValue> values)
			throws RemoteException {
		store.session(token);
		final String table = table(folderTableDDC);
		final String id = id(table, folderId);
		for (Map.Entry<String, Object> value : values(table, values).entrySet()) {
			store.update("UPDATE " + table + " SET " + value.getKey() + " = ? WHERE SYSROWID = ?", value.getValue(), id);
		}
		touch(table, id);
	}

	/** With forceLoadVariables the system columns SYSROWID and SYSHDOC too, else the class's fields only. */
	public synchronized SaDocumentInfo getFolderInfo(int token, String folderTableDDC, String folderId,
			boolean forceLoadVariables) throws RemoteException {
		store.session(token);
		final String table = table(folderTableDDC);
		final List<String> columns = new ArrayList<>();
		for (SaFieldDescription field : store.fields(table)) {
			columns.add(field.getName());
		}
		return info(forceLoadVariables ? columns(table) : columns, row(table, folderId));
	}

	/** The parent folder, null for a top folder. */
	public synchronized SaDocumentInfo getFolderParent(int token, String folderTableDDC, String folderId)
			throws RemoteException {
		store.session(token);
		final String table = table(folderTableDDC);
		final String parent = (String) row(table, folderId).get("SYSPARENTID");
		return parent == null ? null : info(columns(table), row(table, parent));
	}

	/**
	 * The folders below a folder (the top folders for none), each before its own children, down to depth
	 * levels (all for 0 or less). A level may hold at most allowedMaxNrOfChildFoldersPerLevel folders (no
	 * limit for 0 or less). A filter, a query on the folder table, keeps the folders it selects.
	 */
	public synchronized List<SaDocumentInfo> getFolderChildren(int token, String folderTableDDC, String folderId,
			int depth, SaQueryInfo filter, int allowedMaxNrOfChildFoldersPerLevel) throws RemoteException {
		store.session(token);
		final String table = table(folderTableDDC);
		final List<Map<String, Object>> found = new ArrayList<>();
		final Map<Integer, Integer> perLevel = new HashMap<>();
		collect(table, empty(folderId) ? null : id(table, folderId), 1, depth, found, perLevel);
		for (Map.Entry<Integer, Integer> level : perLevel.entrySet()) {
			if (allowedMaxNrOfChildFoldersPerLevel > 0 && level.getValue() > allowedMaxNrOfChildFoldersPerLevel) {
				throw new SaRMIFolderException(null, "Level " + level.getKey() + " below folder " + folderId + " holds "
						+ level.getValue() + " folders, more than the " + allowedMaxNrOfChildFoldersPerLevel + " allowed.");
			}
		}
		final Set<String> selected = select(filter);
		final List<SaDocumentInfo> result = new ArrayList<>();
		final List<String> columns = columns(table);
		for (Map<String, Object> row : found) {
			if (selected == null || selected.contains(row.get("SYSROWID"))) {
				result.add(info(columns, row));
			}
		}
		return result;
	}

	private void collect(String table, String parent, int level, int depth, List<Map<String, Object>> found,
			Map<Integer, Integer> perLevel) throws RemoteException {
		for (Map<String, Object> child : children(table, parent)) {
			found.add(child);
			perLevel.merge(level, 1, Integer::sum);
			if (depth <= 0 || level < depth) {
				collect(table, (String) child.get("SYSROWID"), level + 1, depth, found, perLevel);
			}
		}
	}

	/**
	 * The folders a path ("\"-separated names) leads to from a folder (the top for none): exact, the names as
	 * they are; else ignoring case, with * and ? as wildcards.
	 */
	public synchronized List<SaDocumentInfo> getFolderFromPath(int token, String folderTableDDC, String startNodeId,
			String folderPath, boolean exact) throws RemoteException {
		store.session(token);
		final String table = table(folderTableDDC);
		List<Map<String, Object>> current = new ArrayList<>();
		final Map<String, Object> start = new HashMap<>();
		start.put("SYSROWID", empty(startNodeId) ? null : id(table, startNodeId));
		current.add(start);
		for (String name : folderPath.split("\\\\")) {
			if (name.isEmpty()) {
				continue;
			}
			final Pattern pattern = Pattern.compile(exact ? Pattern.quote(name)
					: ("\\Q" + name + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"),
					exact ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			final List<Map<String, Object>> next = new ArrayList<>();
			for (Map<String, Object> folder : current) {
				for (Map<String, Object> child : children(table, (String) folder.get("SYSROWID"))) {
					if (pattern.matcher((String) child.get("SYSFOLDERNAME")).matches()) {
						next.add(child);
					}
				}
			}
			current = next;
		}
		final List<SaDocumentInfo> result = new ArrayList<>();
		for (Map<String, Object> folder : current) {
			if (folder.get("SYSROWID") != null) {
				result.add(info(columns(table), row(table, (String) folder.get("SYSROWID"))));
			}
		}
		return result;
	}

	/** Copies a folder with the folders below it; returns the copy's id. */
	public synchronized String copyFolder(int token, String folderTableDDC, String folderId, String destinationId,
			String beforeChild, boolean withDocuments) throws RemoteException {
		store.session(token);
		final String table = table(folderTableDDC);
		final Map<String, Object> folder = row(table, folderId);
		final String destination = destination(table, folder, destinationId);
		checkName(table, destination, (String) folder.get("SYSFOLDERNAME"), "");
		final String copy = copy(table, folder, destination, place(table, destination, beforeChild), withDocuments);
		touch(table, destination);
		return copy;
	}

	private String copy(String table, Map<String, Object> folder, String parent, Object position, boolean withDocuments)
			throws RemoteException {
		final String id = Documents.newId();
		final Map<String, Object> values = new LinkedHashMap<>(folder);
		values.put("SYSROWID", id);
		values.put("SYSHDOC", id);
		values.put("SYSPARENTID", parent);
		values.put("SYSPOSITION", position);
		values.put("SYSCHANGED", store.now());
		insert(table, values);
		if (withDocuments) {
			store.update("INSERT INTO FOLDERMEMBER (FOLDERDDC, FOLDERID, DOCDDC, DOCID) SELECT FOLDERDDC, ?, DOCDDC, DOCID"
					+ " FROM FOLDERMEMBER WHERE FOLDERDDC = ? AND FOLDERID = ? ORDER BY SEQ", id, table, folder.get("SYSROWID"));
		}
		for (Map<String, Object> child : children(table, (String) folder.get("SYSROWID"))) {
			copy(table, child, id, child.get("SYSPOSITION"), withDocuments);
		}
		return id;
	}

	public synchronized void moveFolder(int token, String folderTableDDC, String folderId, String destinationId,
			String beforeChild) throws RemoteException {
		store.session(token);
		final String table = table(folderTableDDC);
		final Map<String, Object> folder = row(table, folderId);
		final String destination = destination(table, folder, destinationId);
		checkName(table, destination, (String) folder.get("SYSFOLDERNAME"), (String) folder.get("SYSROWID"));
		store.update("UPDATE " + table + " SET SYSPARENTID = ?, SYSPOSITION = ?, SYSCHANGED = ? WHERE SYSROWID = ?",
				destination, place(table, destination, beforeChild), store.now(), folder.get("SYSROWID"));
		touch(table, (String) folder.get("SYSPARENTID"));
		touch(table, destination);
	}

	/** The id of the destination of a copy or move (null for the top), which must not lie in the folder. */
	private String destination(String table, Map<String, Object> folder, String destinationId) throws RemoteException {
		final String destination = empty(destinationId) ? null : id(table, destinationId);
		for (String above = destination; above != null; above = (String) row(table, above).get("SYSPARENTID")) {
			if (above.equals(folder.get("SYSROWID"))) {
				throw new SaRMIFolderException(SaRMIFolderException.ErrorCode.PARENT_CHILD_VIOLATION, "Folder "
						+ destinationId + " is folder " + folder.get("SYSROWID") + " or lies below it.");
			}
		}
		return destination;
	}

	/** Deletes a folder and the folders below it; the documents they hold stay. */
	public synchronized void deleteFolder(int token, String folderTableDDC, String folderId) throws RemoteException {
		store.session(token);
		final String table = table(folderTableDDC);
		final Map<String, Object> folder = row(table, folderId);
		final List<Map<String, Object>> doomed = new ArrayList<>();
		doomed.add(folder);
		collect(table, (String) folder.get("SYSROWID"), 1, 0, doomed, new HashMap<>());
		for (Map<String, Object> row : doomed) {
			store.update("DELETE FROM FOLDERMEMBER WHERE FOLDERDDC = ? AND FOLDERID = ?", table, row.get("SYSROWID"));
			store.update("DELETE FROM " + table + " WHERE SYSROWID = ?", row.get("SYSROWID"));
		}
		touch(table, (String) folder.get("SYSPARENTID"));
	}

	public synchronized void addToFolder(int token, String folderTableDDC, String documentId, String documentDDC,
			String folderId) throws RemoteException {
		store.session(token);
		final String table = table(folderTableDDC);
		final String id = id(table, folderId);
		final String documents = documentTable(documentDDC);
		if (store.query("SELECT SYSROWID FROM " + documents + " WHERE SYSROWID = ?", documentId).isEmpty()) {
			throw new SaRMISetNodeException("The document class " + documents + " has no document " + documentId + ".");
		}
		if (member(table, id, documentId)) {
			throw new SaRMISetNodeException("Folder " + id + " holds document " + documentId + " already.");
		}
		store.update("INSERT INTO FOLDERMEMBER (FOLDERDDC, FOLDERID, DOCDDC, DOCID) VALUES (?, ?, ?, ?)", table, id,
				documents, documentId);
		touch(table, id);
	}

	public synchronized void removeFromFolder(int token, String folderTableDDC, String documentSysRowId,
			String documentDDC, String folderId) throws RemoteException {
		store.session(token);
		final String table = table(folderTableDDC);
		final String id = id(table, folderId);
		if (store.update("DELETE FROM FOLDERMEMBER WHERE FOLDERDDC = ? AND FOLDERID = ? AND DOCDDC = ? AND DOCID = ?",
				table, id, documentTable(documentDDC), documentSysRowId) == 0) {
			throw new SaRMIFolderException(null, "Folder " + id + " holds no document " + documentSysRowId + ".");
		}
		touch(table, id);
	}

	public synchronized void moveToFolder(int token, String folderTableDDC, String documentId, String documentDDC,
			String folderId, String destinationId) throws RemoteException {
		store.session(token);
		final String table = table(folderTableDDC);
		final String destination = id(table, destinationId);
		removeFromFolder(token, folderTableDDC, documentId, documentDDC, folderId);
		if (!member(table, destination, documentId)) {
			store.update("INSERT INTO FOLDERMEMBER (FOLDERDDC, FOLDERID, DOCDDC, DOCID) VALUES (?, ?, ?, ?)", table,
					destination, documentTable(documentDDC), documentId);
		}
		touch(table, destination);
	}

	/**
	 * The documents a folder holds, in the order they were added; a filter, a query on a document class,
	 * keeps the documents it selects.
	 */
	public synchronized List<SaDocumentInfo> searchFolderDocuments(int token, String folderTableDDC, String folderId,
			SaQueryInfo hqlFilter) throws RemoteException {
		store.session(token);
		final String table = table(folderTableDDC);
		final String id = id(table, folderId);
		final Set<String> selected = select(hqlFilter);
		final List<SaDocumentInfo> result = new ArrayList<>();
		for (Map<String, Object> member : store.query(
				"SELECT DOCDDC, DOCID FROM FOLDERMEMBER WHERE FOLDERDDC = ? AND FOLDERID = ? ORDER BY SEQ", table, id)) {
			final String documents = (String) member.get("DOCDDC");
			if (selected == null || selected.contains(member.get("DOCID"))) {
				for (Map<String, Object> row : store.query("SELECT * FROM " + documents + " WHERE SYSROWID = ?",
						member.get("DOCID"))) {
					result.add(info(columns(documents), row));
				}
			}
		}
		return result;
	}

	/** The folders of the class that hold the document, in the order it was added to them. */
	public synchronized List<SaDocumentInfo> getDocumentFolders(int token, String folderTableDDC, String documentDDC,
			String sysRowId) throws RemoteException {
		store.session(token);
		final String table = table(folderTableDDC);
		final List<SaDocumentInfo> result = new ArrayList<>();
		for (Map<String, Object> row : store.query("SELECT F.* FROM " + table + " F JOIN FOLDERMEMBER M ON M.FOLDERID"
				+ " = F.SYSROWID WHERE M.FOLDERDDC = ? AND M.DOCDDC = ? AND M.DOCID = ? ORDER BY M.SEQ", table,
				documentTable(documentDDC), sysRowId)) {
			result.add(info(columns(table), row));
		}
		return result;
	}

	public synchronized long getDocumentFolderCount(int token, String folderTableDDC, String documentDDC,
			String sysRowId) throws RemoteException {
		store.session(token);
		return ((Number) store.query("SELECT COUNT(*) AS N FROM FOLDERMEMBER WHERE FOLDERDDC = ? AND DOCDDC = ?"
				+ " AND DOCID = ?", table(folderTableDDC), documentTable(documentDDC), sysRowId).get(0).get("N"))
						.longValue();
	}

	public synchronized void setFolderAcl(int token, String folderTableDDC, String folderId, String aclName)
			throws RemoteException {
		store.session(token);
		final String table = table(folderTableDDC);
		final String id = id(table, folderId);
		if (store.query("SELECT NAME FROM ACL WHERE NAME = ?", aclName).isEmpty()) {
			throw new SaRMIFolderException(null, "There is no ACL " + aclName + ".");
		}
		store.update("UPDATE " + table + " SET SYSACL = ? WHERE SYSROWID = ?", aclName, id);
		touch(table, id);
	}

	/** Readable when the folder has no ACL or its ACL gives the user the right R. */
	public synchronized SaDocAccessData getFolderRights(int token, String folderTableDDC, String folderId)
			throws RemoteException {
		final String user = store.session(token).username();
		final Object acl = row(table(folderTableDDC), folderId).get("SYSACL");
		return new SaDocAccessDataImpl(acl == null || store.documents.may(user, (String) acl, 'R'));
	}

	/** A folder class is a DDC of kind FOLDER, whose table holds its folders. */
	public SaFolderClass getFolderClass(int token, String className) throws RemoteException {
		store.session(token);
		final String table = table(className);
		return new SaFolderClass(table, table);
	}

	public Set<SaFolderClass> searchFolderClass(int token, SaFolderClassSearchInfo searchInfo) throws RemoteException {
		store.session(token);
		final String prefix = searchInfo.getName() == null ? "" : searchInfo.getName();
		final Set<SaFolderClass> result = new HashSet<>();
		for (Map<String, Object> row : store.query("SELECT NAME FROM DDC WHERE KIND = 'FOLDER' AND UPPER(NAME) LIKE"
				+ " UPPER(?) ESCAPE '\\'", prefix.replaceAll("([\\\\%_])", "\\\\$1") + "%")) {
			result.add(new SaFolderClass((String) row.get("NAME"), (String) row.get("NAME")));
		}
		return result;
	}

	/** The folders of any class that changed after the time (milliseconds) given for each. */
	public synchronized Set<FolderUpdateInfo> getFolderUpdateInfo(int token, Map<String, Long> folderIds)
			throws RemoteException {
		store.session(token);
		final Set<FolderUpdateInfo> result = new HashSet<>();
		for (Map<String, Object> ddc : store.query("SELECT NAME FROM DDC WHERE KIND = 'FOLDER'")) {
			for (Map.Entry<String, Long> folder : folderIds.entrySet()) {
				for (Map<String, Object> row : store.query("SELECT SYSCHANGED FROM " + ddc.get("NAME")
						+ " WHERE SYSROWID = ?", folder.getKey())) {
					final long changed = ((Date) row.get("SYSCHANGED")).getTime();
					if (folder.getValue() == null || changed > folder.getValue()) {
						result.add(new FolderUpdateInfo(folder.getKey(), changed));
					}
				}
			}
		}
		return result;
	}

	// --- the tree

	/** The table of a folder class (its DDC name), or SaRMIDDCException. */
	private String table(String ddcName) throws RemoteException {
		if (!"FOLDER".equals(store.kind(ddcName))) {
			throw new SaRMIDDCException(ddcName + " is no folder class.");
		}
		return ddcName.toUpperCase();
	}

	private String documentTable(String ddcName) throws RemoteException {
		if (!"DOCUMENT".equals(store.kind(ddcName))) {
			throw new SaRMIDDCException(ddcName + " is no document class.");
		}
		return ddcName.toUpperCase();
	}

	private Map<String, Object> row(String table, String id) throws RemoteException {
		final List<Map<String, Object>> rows = store.query("SELECT * FROM " + table + " WHERE SYSROWID = ?", id);
		if (rows.isEmpty()) {
			throw new SaRMIFolderException(null, "The folder class " + table + " has no folder " + id + ".");
		}
		return rows.get(0);
	}

	private String id(String table, String id) throws RemoteException {
		return (String) row(table, id).get("SYSROWID");
	}

	/** The folders below a folder (the top for null) in their order. */
	private List<Map<String, Object>> children(String table, String parent) throws RemoteException {
		return store.query("SELECT * FROM " + table + " WHERE SYSPARENTID IS NOT DISTINCT FROM ? ORDER BY SYSPOSITION",
				parent);
	}

	/** Refuses a name that checkFolderName refuses or that another folder of the parent has (in any case). */
	private void checkName(String table, String parent, String name, String self) throws RemoteException {
		try {
			names.checkFolderName(name);
		} catch (SaFolderNameException e) {
			throw new SaRMIFolderException(null, e.getMessage());
		}
		if (!store.query("SELECT SYSROWID FROM " + table + " WHERE SYSPARENTID IS NOT DISTINCT FROM ? AND"
				+ " UPPER(SYSFOLDERNAME) = UPPER(?) AND SYSROWID <> ?", parent, name, self).isEmpty()) {
			throw new SaRMIFolderException(SaRMIFolderException.ErrorCode.FOLDER_ALREADY_EXISTS,
					"A folder named " + name + " exists already there.");
		}
	}

	/** The position of a folder put below the parent, before the child (last for none); makes room for it. */
	private int place(String table, String parent, String beforeChild) throws RemoteException {
		if (empty(beforeChild)) {
			return ((Number) store.query("SELECT COALESCE(MAX(SYSPOSITION), 0) + 1 AS P FROM " + table
					+ " WHERE SYSPARENTID IS NOT DISTINCT FROM ?", parent).get(0).get("P")).intValue();
		}
		final Map<String, Object> before = row(table, beforeChild);
		if (parent == null ? before.get("SYSPARENTID") != null : !parent.equals(before.get("SYSPARENTID"))) {
			throw new SaRMIFolderException(null, "Folder " + beforeChild + " is no child of folder " + parent + ".");
		}
		store.update("UPDATE " + table + " SET SYSPOSITION = SYSPOSITION + 1 WHERE SYSPARENTID IS NOT DISTINCT FROM ?"
				+ " AND SYSPOSITION >= ?", parent, before.get("SYSPOSITION"));
		return (Integer) before.get("SYSPOSITION");
	}

	private boolean member(String table, String folderId, String documentId) throws RemoteException {
		return !store.query("SELECT DOCID FROM FOLDERMEMBER WHERE FOLDERDDC = ? AND FOLDERID = ? AND DOCID = ?", table,
				folderId, documentId).isEmpty();
	}

	private void touch(String table, String id) throws RemoteException {
		if (id != null) {
			store.update("UPDATE " + table + " SET SYSCHANGED = ? WHERE SYSROWID = ?", store.now(), id);
		}
	}

	private void insert(String table, Map<String, Object> values) throws RemoteException {
		store.update("INSERT INTO " + table + " (" + String.join(", ", values.keySet()) + ") VALUES ("
				+ "?, ".repeat(values.size() - 1) + "?)", values.values().toArray());
	}

	/** The values the client sent by column, each a field of the class that the server does not fill. */
	private Map<String, Object> values(String table, List<SaPropertyValue> values) throws RemoteException {
		final Map<String, String> fields = new HashMap<>();
		for (SaFieldDescription field : store.fields(table)) {
			fields.put(field.getName().toUpperCase(), field.getName());
		}
		final Map<String, Object> result = new LinkedHashMap<>();
		for (SaPropertyValue value : values == null ? List.<SaPropertyValue>of() : values) {
			final String column = fields.get(value.getName().toUpperCase());
			if (column == null || SERVER_COLUMNS.contains(column)) {
				throw new SaRMIDDCException("The folder class " + table + " has no field " + value.getName()
						+ " that a client may set.");
			}
			final Object first = value.getValues().length == 0 ? null : value.getValues()[0].getValue();
			result.put(column, first instanceof Date ? new Timestamp(((Date) first).getTime()) : first);
		}
		return result;
	}

	/** The ids a filter's query selects (its SYSROWID column); null for no filter. */
	private Set<String> select(SaQueryInfo filter) throws RemoteException {
		if (filter == null || empty(filter.getQueryString())) {
			return null;
		}
		final String query = filter.getQueryString().trim();
		final List<Object> parameters = new ArrayList<>();
		final String sql = (query.regionMatches(true, 0, "FROM", 0, 4) ? "SELECT * " : "")
				+ Store.bind(query, filter.getParameters(), parameters, message -> new SaRMIFolderException(null, message));
		final Set<String> ids = new HashSet<>();
		for (Map<String, Object> row : store.query("SELECT F.SYSROWID FROM (" + sql + ") F", parameters.toArray())) {
			ids.add((String) row.get("SYSROWID"));
		}
		return ids;
	}

	/** The columns of a table in their order. */
	private List<String> columns(String table) throws RemoteException {
		final List<String> columns = new ArrayList<>();
		for (Map<String, Object> row : store.query("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE"
				+ " TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION", table)) {
			columns.add((String) row.get("COLUMN_NAME"));
		}
		return columns;
	}

	private static SaDocumentInfo info(List<String> columns, Map<String, Object> row) {
		final List<SaPropertyValue> values = new ArrayList<>();
		for (String column : columns) {
			final Object value = row.get(column);
			values.add(value == null ? new SaPropertyValue(column) : new SaPropertyValue(column, (Serializable) value));
		}
		return new SaDocumentInfo(values.toArray(new SaPropertyValue[0]));
	}

	private static boolean empty(String text) {
		return text == null || text.isEmpty();
	}
}
