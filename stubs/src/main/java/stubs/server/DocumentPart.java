/*
 * Part of the stand-in document server (test classpath only): creating, storing, reading,
 * versioning and deleting documents, held in store.documents (Documents). A session edits one
 * document at a time: createDocument, createLink or saveDocument start the edit; clearContent,
 * writeDocument, setVariables, removeElement and setElementMark change it; storeDocument or
 * cacheDocument store it as a new revision; discardDocument drops it. Elements are numbered from
 * 0; readDocumentFirst/Next hand an element out in blocks of BLOCK bytes. Also check-out, release,
 * locks, annotations, ACL names and rights, barcodes and SAP URLs. A document that a session locked
 * or checked out is refused to other sessions' storing and deleting.
 */
package stubs.server;

import com.sydador.bean.SaDocAccessDataImpl;
import com.sydador.bean.SapDocInfo;
import com.sydador.intf.SaAcl;
import com.sydador.intf.SaDocAccessData;
import com.sydador.intf.SaDocInfo;
import com.sydador.intf.SaFieldDescription;
import com.sydador.intf.SaLockInfo;
import com.sydador.intf.SaPropertyValue;
import com.sydador.intf.SaSaveInfo;
import com.sydador.intf.SaVersionData;
import com.sydador.intf.UsersRights;
import com.sydador.jni.SaJNIDocAccessData;
import com.sydador.jni.SaJNIDocHandle;
import com.sydador.jni.SaJNIReadBuffer;
import com.sydador.operations.document.GetDocumentInfo;
import com.sydador.rmi.SaACLRights;
import com.sydador.rmi.SerializableStream;
import com.sydador.rmi.serverexception.SaRMIDDCException;
import com.sydador.rmi.serverexception.SaRMIGetNodeException;
import com.sydador.rmi.serverexception.SaRMISapException;
import com.sydador.rmi.serverexception.SaRMISetACLException;
import com.sydador.rmi.serverexception.SaRMISetContentException;
import com.sydador.rmi.serverexception.SaRMISetNodeException;
import com.sydador.structures.LinkInfo;
import com.sydador.util.MatchKind;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import stubs.server.Documents.Barcode;
import stubs.server.Documents.Doc;
import stubs.server.Documents.Element;
import stubs.server.Documents.Revision;

public final class DocumentPart {

	/** The size of the blocks an element is read in. */
	static final int BLOCK = 4096;

	private final Store store;
	private final Documents documents;
	/** the document each session edits, by token */
	private final Map<Integer, Edit> edits = new ConcurrentHashMap<>();
	/** the content of the elements open for reading, by handle id */
	private final Map<Integer, byte[]> reads = new ConcurrentHashMap<>();
	private final AtomicInteger nextRead = new AtomicInteger(1);

	DocumentPart(Store store) {
		this.store = store;
		this.documents = store.documents;
		store.handle(GetDocumentInfo.class, this::documentInfo);
	}

	/** A document being edited: a new one (doc null) or the next revision of doc. */
	private static final class Edit {
		String hdoc = Documents.newId();
		final String sysRowId;
		final String ddc;
		final Doc doc;
		final Map<String, Object> metadata;
		final List<Element> elements;
		final Map<String, String> variables;
		int mark;
		final String link;

		Edit(String ddc, Doc doc, Revision base, String link) {
			this.sysRowId = doc == null ? Documents.newId() : doc.sysRowId;
			this.ddc = ddc;
			this.doc = doc;
			this.metadata = base == null ? new HashMap<>() : new HashMap<>(base.metadata());
			this.elements = new ArrayList<>();
			if (base != null) {
				for (Element element : base.elements()) {
					elements.add(new Element(element.uid(), element.name(), element.content(),
							new HashMap<>(element.variables())));
				}
			}
			this.variables = base == null ? new HashMap<>() : new HashMap<>(base.variables());
			this.mark = base == null ? -1 : base.mark();
			this.link = base == null ? link : base.link();
		}
	}

	// --- editing

	public SaSaveInfo createDocument(int token, String dbName, List<SaPropertyValue> values) throws RemoteException {
		store.session(token);
		final Edit edit = new Edit(ddc(dbName), null, null, null);
		apply(edit, values(values));
		edits.put(token, edit);
		return new SaSaveInfo(edit.hdoc);
	}

	public SaSaveInfo createLink(int token, LinkInfo link) throws RemoteException {
		final StandInSession session = store.session(token);
		final Doc target = documents.revision(link.getTargetHdoc()).doc();
		documents.check(session, target, 'R');
		final Edit edit = new Edit(ddc(link.getDdcName()), null, null, target.sysRowId);
		apply(edit, link.getMetadatas());
		edits.put(token, edit);
		return new SaSaveInfo(edit.hdoc);
	}

	/** Starts the next revision of the document (of the linked one when it is a link and links are resolved). */
	public SaSaveInfo saveDocument(int token, String hexUID, String dbName, List<SaPropertyValue> metadata,
			boolean resolveLinks) throws RemoteException {
		final StandInSession session = store.session(token);
		Doc doc = documents.revision(hexUID).doc();
		if (resolveLinks && doc.current().link() != null) {
			doc = documents.document(doc.current().link());
		}
		documents.check(session, doc, 'W');
		final Edit edit = new Edit(doc.ddc, doc, doc.current(), null);
		apply(edit, values(metadata));
		edits.put(token, edit);
		return new SaSaveInfo(edit.hdoc);
	}

	public void clearContent(int token) throws RemoteException {
		final Edit edit = edit(token);
		edit.elements.clear();
		edit.mark = -1;
	}

	/** Appends the content as an element; returns the element count. */
	public long writeDocument(int token, SerializableStream stream) throws RemoteException {
		final Edit edit = edit(token);
		try {
			edit.elements.add(new Element(Documents.newId(), stream.getFileName(), stream.getInputStream().readAllBytes(),
					new HashMap<>()));
		} catch (IOException e) {
			throw new SaRMISetContentException(e.getMessage(), e);
		}
		return edit.elements.size();
	}

	/** Slot 0: the document's variables; slot n + 1: those of element n. */
	public void setVariables(int token, int element, Map<String, String> variables) throws RemoteException {
		final Edit edit = edit(token);
		if (element == 0) {
			edit.variables.putAll(variables);
		} else {
			edit.elements.get(index(edit, element - 1)).variables().putAll(variables);
		}
	}

	public void setElementMark(int token, int element) throws RemoteException {
		final Edit edit = edit(token);
		edit.mark = index(edit, element);
	}

	public void removeElement(int token, int element) throws RemoteException {
		removeElement(token, new Integer[] { element });
	}

	/** Removes the elements at the positions (all counted before any is removed). */
	public void removeElement(int token, Integer[] elements) throws RemoteException {
		final Edit edit = edit(token);
		final TreeSet<Integer> positions = new TreeSet<>(Arrays.asList(elements));
		for (int position : positions) {
			index(edit, position);
		}
		for (int position : positions.descendingSet()) {
			edit.elements.remove(position);
			edit.mark = edit.mark == position ? -1 : edit.mark > position ? edit.mark - 1 : edit.mark;
		}
	}

	public void discardDocument(int token) {
		edits.remove(token);
	}

	/**
	 * Stores the edited document as a new revision; acls null or empty keeps the ACL (a new document's:
	 * DEFAULT_ACL). The edit knows whether the document is new and its class; commit modes make no
	 * difference here. checkout is the client's check-in flag: it ends the session's check-out.
	 */
	public SaSaveInfo storeDocument(int token, boolean isNew, int commitMode, String versionComment, String dbName,
			String acls, boolean checkout) throws RemoteException {
		final StandInSession session = store.session(token);
		final Edit edit = edit(token);
		final SaSaveInfo info = commit(session, edit, versionComment, acls);
		edits.remove(token);
		if (checkout && edit.doc != null && edit.doc.checkout == session) {
			edit.doc.checkout = null;
		}
		return info;
	}

	/** Stores the edited document like storeDocument, as a revision with the HDOC xhDoc when one is given. */
	public SaSaveInfo cacheDocument(int token, boolean isNew, int commitMode, String versionComment, String xhDoc,
			String dbName, String acls) throws RemoteException {
		final Edit edit = edit(token);
		if (xhDoc != null && !xhDoc.isEmpty()) {
			if (documents.revisions.containsKey(xhDoc)) {
				throw new SaRMISetNodeException("The HDOC " + xhDoc + " is in use.");
			}
			edit.hdoc = xhDoc;
		}
		final SaSaveInfo info = commit(store.session(token), edit, versionComment, acls);
		edits.remove(token);
		return info;
	}

	// --- reading

	public SaJNIDocAccessData getNodeAccessData(int token, String hDoc) throws RemoteException {
		return new SaJNIDocAccessData(documents.may(store.session(token), documents.revision(hDoc).doc(), 'R'));
	}

	public String resolveLatestHdoc(int token, String oldHdoc) throws RemoteException {
		store.session(token);
		return documents.revision(oldHdoc).doc().current().hdoc();
	}

	public SaJNIReadBuffer readDocumentFirst(int token, String hdoc, boolean currentRevision, int element)
			throws RemoteException {
		final Element read = element(readable(token, hdoc, currentRevision), element);
		final int id = nextRead.getAndIncrement();
		reads.put(id, read.content());
		return block(id, 0, read.name());
	}

	public SaJNIReadBuffer readDocumentNext(int token, SaJNIDocHandle handle) throws RemoteException {
		store.session(token);
		return block(handle.getId(), handle.getOffset(), null);
	}

	public void closeDocument(int token, SaJNIDocHandle handle) throws RemoteException {
		store.session(token);
		reads.remove(handle.getId());
	}

	/** The block at the offset of an open element; the handle is closed (and forgotten) at the end. */
	private SaJNIReadBuffer block(int id, long offset, String fileName) throws SaRMIGetNodeException {
		final byte[] content = reads.get(id);
		if (content == null) {
			throw new SaRMIGetNodeException("No element is open with handle " + id + ".");
		}
		final int from = (int) Math.min(offset, content.length);
		final int size = Math.min(BLOCK, content.length - from);
		final boolean closed = from + size >= content.length;
		if (closed) {
			reads.remove(id);
		}
		return new SaJNIReadBuffer(Arrays.copyOfRange(content, from, from + size),
				new SaJNIDocHandle(id, size, from + size, closed), fileName);
	}

	/** The fields of the document's row; all when none are asked for. */
	public SaPropertyValue[] readDocumentMetadata(int token, String sysRowId, String ddcName, String[] fields)
			throws RemoteException {
		final StandInSession session = store.session(token);
		final Doc doc = documents.document(sysRowId);
		if (ddcName != null && !ddc(ddcName).equals(doc.ddc)) {
			throw new SaRMIGetNodeException("No document " + sysRowId + " of the class " + ddcName + ".");
		}
		documents.check(session, doc, 'R');
		final List<Map<String, Object>> rows = store.query("SELECT * FROM \"" + doc.ddc + "\" WHERE SYSROWID = ?",
				sysRowId);
		final SaPropertyValue[] all = properties(doc.ddc, rows.get(0));
		if (fields == null || fields.length == 0) {
			return all;
		}
		final SaPropertyValue[] result = new SaPropertyValue[fields.length];
		for (int i = 0; i < fields.length; i++) {
			for (SaPropertyValue value : all) {
				if (value.getName().equalsIgnoreCase(fields[i])) {
					result[i] = value;
				}
			}
			if (result[i] == null) {
				throw new SaRMIDDCException("The class " + doc.ddc + " has no field " + fields[i] + ".");
			}
		}
		return result;
	}

	/**
	 * The text of the text elements (by their file names' content type text/*) of the revision hdoc,
	 * or without one of the current revision of sysRowId, joined by line breaks and cut to length
	 * characters when length is 0 or more. The stand-in keeps no full-text fields: fieldName is not used.
	 */
	public String getFulltext(int token, String ddcName, String sysRowId, String hdoc, String fieldName, long length)
			throws RemoteException {
		final Revision revision = hdoc != null ? readable(token, hdoc, false)
				: readable(token, documents.document(sysRowId).current().hdoc(), false);
		final StringBuilder text = new StringBuilder();
		for (Element element : documents.elements(revision)) {
			final String type = element.name() == null ? null : URLConnection.guessContentTypeFromName(element.name());
			if (type != null && type.startsWith("text/")) {
				text.append(text.length() > 0 ? "\n" : "").append(new String(element.content(), StandardCharsets.UTF_8));
			}
		}
		return length >= 0 && text.length() > length ? text.substring(0, (int) length) : text.toString();
	}

	/**
	 * The marked element, else the first element that is an image, scaled (as PNG) to fit wx by wy
	 * pixels keeping its proportions; -1 leaves a side free. color false gives a grey image.
	 */
	public byte[] getThumbnail(int token, String hdoc, int wx, int wy, boolean color) throws RemoteException {
		final Revision revision = readable(token, hdoc, false);
		final List<Element> candidates = new ArrayList<>(documents.elements(revision));
		if (revision.mark() >= 0 && revision.mark() < candidates.size()) {
			candidates.add(0, candidates.get(revision.mark()));
		}
		try {
			for (Element element : candidates) {
				final BufferedImage image = ImageIO.read(new ByteArrayInputStream(element.content()));
				if (image != null) {
					final double scale = wx < 0 ? (double) wy / image.getHeight() : wy < 0 ? (double) wx / image.getWidth()
							: Math.min((double) wx / image.getWidth(), (double) wy / image.getHeight());
					final BufferedImage thumbnail = new BufferedImage(Math.max(1, (int) Math.round(image.getWidth() * scale)),
							Math.max(1, (int) Math.round(image.getHeight() * scale)),
							color ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_BYTE_GRAY);
					final Graphics2D graphics = thumbnail.createGraphics();
					graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
					graphics.drawImage(image, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), null);
					graphics.dispose();
					final ByteArrayOutputStream png = new ByteArrayOutputStream();
					ImageIO.write(thumbnail, "png", png);
					return png.toByteArray();
				}
			}
		} catch (IOException e) {
			throw new RemoteException(e.getMessage(), e);
		}
		throw new SaRMIGetNodeException("The document " + hdoc + " has no image element.");
	}

	/** The bytes of the revision's elements. */
	public int getArchivedSize(int token, String hDoc) throws RemoteException {
		int size = 0;
		for (Element element : documents.elements(readable(token, hDoc, false))) {
			size += element.content().length;
		}
		return size;
	}

	/** GetDocumentInfo: the variables and elements of a revision; null when there is no such HDOC. */
	private SaDocInfo documentInfo(StandInSession session, GetDocumentInfo operation) throws RemoteException {
		Revision revision = documents.revisions.get(String.valueOf(operation.getHDoc()));
		if (revision == null) {
			return null;
		}
		if (operation.isCurrentRevision()) {
			revision = revision.doc().current();
		}
		if (operation.isResolveLinks() && revision.link() != null) {
			revision = documents.document(revision.link()).current();
		}
		documents.check(session, revision.doc(), 'R');
		final Properties variables = new Properties();
		revision.variables().forEach((name, value) -> {
			if (value != null) {
				variables.setProperty(name, value);
			}
		});
		final List<SaDocInfo.ElementInfo> elements = new ArrayList<>();
		for (Element element : documents.elements(revision)) {
			elements.add(new SaDocInfo.ElementInfo(element.name(), elements.size(), element.uid()));
		}
		return new SaDocInfo(variables, elements);
	}

	// --- versions and deleting

	/** The HDOCs of the document's revisions, oldest first, the current one last. */
	public List<String> getVersionList(int token, String ddcName, String sysRowId) throws RemoteException {
		final Doc doc = documents.document(sysRowId);
		documents.check(store.session(token), doc, 'R');
		final List<String> hdocs = new ArrayList<>();
		for (Revision revision : doc.revisions) {
			hdocs.add(revision.hdoc());
		}
		return hdocs;
	}

	/** The revision's SYSROWID and SYSHDOC, then its fields. */
	public SaVersionData readVersionMetadata(int token, String versionID) throws RemoteException {
		final Revision revision = readable(token, versionID, false);
		final List<SaPropertyValue> values = new ArrayList<>(List.of(new SaPropertyValue("SYSROWID", revision.doc().sysRowId),
				new SaPropertyValue("SYSHDOC", revision.hdoc())));
		values.addAll(Arrays.asList(properties(revision.doc().ddc, revision.metadata())));
		return new SaVersionData(values.toArray(new SaPropertyValue[0]), revision.comment());
	}

	/** Stores the version's metadata and content as the document's next revision. */
	public SaSaveInfo restoreVersion(int token, String versionID) throws RemoteException {
		final Revision version = documents.revision(versionID);
		documents.check(store.session(token), version.doc(), 'W');
		return commit(store.session(token), new Edit(version.doc().ddc, version.doc(), version, null),
				"Restored from " + versionID, null);
	}

	/**
	 * Deletes the document when hDoc is its current revision, else only that archived revision.
	 * The stand-in deletes the same way in every mode.
	 */
	public SaSaveInfo deleteDocument(int token, int mode, String hDoc) throws RemoteException {
		final Revision revision = documents.revision(hDoc);
		final Doc doc = revision.doc();
		documents.check(store.session(token), doc, 'W');
		documents.free(store.session(token), doc);
		if (revision != doc.current()) {
			doc.revisions.remove(revision);
			documents.revisions.remove(hDoc);
			return new SaSaveInfo(doc.current().hdoc());
		}
		store.update("DELETE FROM \"" + doc.ddc + "\" WHERE SYSROWID = ?", doc.sysRowId);
		documents.documents.remove(doc.sysRowId);
		store.locks.remove(doc.sysRowId);
		for (Revision each : doc.revisions) {
			documents.revisions.remove(each.hdoc());
		}
		return new SaSaveInfo(hDoc);
	}

	// --- check out, release, locks

	/** Checks the document out for the session; another session may not store it until check-in or discard. */
	public synchronized void checkoutDocument(int token, String hDoc) throws RemoteException {
		final StandInSession session = store.session(token);
		final Doc doc = documents.revision(hDoc).doc();
		documents.check(session, doc, 'W');
		documents.free(session, doc);
		doc.checkout = session;
	}

	public synchronized void discardCheckout(int token, String hDoc) throws RemoteException {
		final StandInSession session = store.session(token);
		final Doc doc = documents.revision(hDoc).doc();
		if (doc.checkout != session) {
			throw new SaRMIGetNodeException("The document " + hDoc + " is not checked out in this session.");
		}
		doc.checkout = null;
	}

	/** Records hDoc as the released revision (variable SVRELEASE) in a new revision of its document. */
	public void releaseDocument(int token, String hDoc, String comment) throws RemoteException {
		final StandInSession session = store.session(token);
		final Doc doc = documents.revision(hDoc).doc();
		documents.check(session, doc, 'W');
		final Edit edit = new Edit(doc.ddc, doc, doc.current(), null);
		edit.variables.put("SVRELEASE", hDoc);
		commit(session, edit, comment, null);
	}

	/** Who holds the document's lock; a user null when it is not locked. */
	public SaLockInfo getLockInfo(int token, String sysRowId) throws RemoteException {
		store.session(token);
		documents.document(sysRowId);
		final Store.Lock lock = store.locks.get(sysRowId);
		return new SaLockInfo(lock == null ? null : lock.owner().username());
	}

	/**
	 * Locks the document for the session; false when the session holds the lock already. lockType and
	 * sessionScoped make no difference here.
	 */
	public synchronized boolean lockNode(int token, String sysRowId, String ddcName, int lockType,
			boolean sessionScoped) throws RemoteException {
		final StandInSession session = store.session(token);
		lockable(session, sysRowId, ddcName);
		return store.locks.putIfAbsent(sysRowId, new Store.Lock(ddcName, session)) == null;
	}

	/** Removes the session's lock; false when the document is not locked. */
	public synchronized boolean unlockNode(int token, String sysRowId, String ddcName) throws RemoteException {
		lockable(store.session(token), sysRowId, ddcName);
		return store.locks.remove(sysRowId) != null;
	}

	/** Refuses a document not of the class, one the user may not write and one another session holds. */
	private void lockable(StandInSession session, String sysRowId, String ddcName) throws RemoteException {
		final Doc doc = documents.document(sysRowId);
		if (!doc.ddc.equalsIgnoreCase(ddcName)) {
			throw new SaRMIGetNodeException("No document " + sysRowId + " of the class " + ddcName + ".");
		}
		documents.check(session, doc, 'W');
		documents.free(session, doc);
	}

	// --- annotations (of an element's content)

	/** The annotations of the element of the revision (or its document's current one); null when none. */
	public String getAnnotations(int token, int indexOfContentElement, String hDoc, boolean currentRevision)
			throws RemoteException {
		return documents.annotations.get(element(readable(token, hDoc, currentRevision), indexOfContentElement).uid());
	}

	/** Sets (null: removes) the annotations of the element of the revision. */
	public void setAnnotations(int token, String hDoc, int indexOfContentElement, String annotations)
			throws RemoteException {
		final Revision revision = documents.revision(hDoc);
		documents.check(store.session(token), revision.doc(), 'W');
		final String uid = element(revision, indexOfContentElement).uid();
		if (annotations == null) {
			documents.annotations.remove(uid);
		} else {
			documents.annotations.put(uid, annotations);
		}
	}

	// --- ACLs and rights

	public String getACLNames(int token, String hDoc) throws RemoteException {
		final StandInSession session = store.session(token);
		final Doc doc = documents.revision(hDoc).doc();
		documents.check(session, doc, 'R');
		return doc.acl;
	}

	/** The users the document's ACL names. */
	public List<String> getInvolvedUsers(int token, String hDoc) throws RemoteException {
		final List<String> users = new ArrayList<>();
		for (Map<String, Object> row : principals(token, hDoc)) {
			users.add((String) row.get("PRINCIPAL"));
		}
		return users;
	}

	/** Gives the document an ACL (one the ACL table holds) in a new revision. */
	public SaSaveInfo setACLName(int token, String ddcname, String hDoc, String acl, int commitMode,
			String versionComment) throws RemoteException {
		final StandInSession session = store.session(token);
		final Doc doc = documents.revision(hDoc).doc();
		if (ddcname != null && !ddc(ddcname).equals(doc.ddc)) {
			throw new SaRMIDDCException("The document " + hDoc + " is not of the class " + ddcname + ".");
		}
		documents.check(session, doc, 'W');
		if (store.query("SELECT NAME FROM ACL WHERE NAME = ?", acl).isEmpty()) {
			throw new SaRMISetACLException("There is no ACL " + acl + ".");
		}
		return commit(session, new Edit(doc.ddc, doc, doc.current(), null), versionComment, acl);
	}

	@Deprecated
	public List<String> getAllACLs(int token) throws RemoteException {
		store.session(token);
		return store.aclNames();
	}

	public List<SaAcl> getAcls(int token) throws RemoteException {
		final List<SaAcl> acls = new ArrayList<>();
		for (String name : getAllACLs(token)) {
			acls.add(new SaAcl(name));
		}
		return acls;
	}

	/** The user's rights through each of the ACLs (none through an unknown one). */
	public SaACLRights getACLRights(int token, String[] acls) throws RemoteException {
		final StandInSession session = store.session(token);
		final Map<String, SaDocAccessData> rights = new HashMap<>();
		for (String acl : acls) {
			rights.put(acl, new SaDocAccessDataImpl(documents.may(session.username(), acl, 'R')));
		}
		return new SaACLRights(rights);
	}

	/**
	 * The users the document's ACL names whose names match the filter (the parameter rights) as match
	 * says, ignoring case, with their rights.
	 */
	public List<UsersRights> getAuthorizedUsers(int token, String hDoc, String rights, MatchKind match)
			throws RemoteException {
		final String filter = rights == null ? "" : rights.toLowerCase(Locale.ROOT);
		final List<UsersRights> users = new ArrayList<>();
		for (Map<String, Object> row : principals(token, hDoc)) {
			final String user = (String) row.get("PRINCIPAL");
			final String name = user.toLowerCase(Locale.ROOT);
			if (match == MatchKind.EXACT ? name.equals(filter)
					: match == MatchKind.PREFIX ? name.startsWith(filter) : name.contains(filter)) {
				users.add(new UsersRights(user, new SaDocAccessDataImpl(((String) row.get("RIGHTS")).indexOf('R') >= 0)));
			}
		}
		return users;
	}

	/** The rows (PRINCIPAL, RIGHTS) of the ACL of a document the user may read, by principal. */
	private List<Map<String, Object>> principals(int token, String hDoc) throws RemoteException {
		final StandInSession session = store.session(token);
		final Doc doc = documents.revision(hDoc).doc();
		documents.check(session, doc, 'R');
		return store.query("SELECT PRINCIPAL, RIGHTS FROM ACL WHERE NAME = ? ORDER BY PRINCIPAL", doc.acl);
	}

	// --- barcodes and SAP URLs

	/** Keeps the barcode with the document of the HDOC docUid. */
	public void sendBarcode(int token, String indexMask, String docUid, String contentRep, String sid, String docType,
			String value, int mandant) throws RemoteException {
		final StandInSession session = store.session(token);
		final Doc doc = documents.revision(docUid).doc();
		documents.check(session, doc, 'W');
		doc.barcodes.add(new Barcode(indexMask, docUid, contentRep, sid, docType, value, mandant));
	}

	/**
	 * The document that a SAP URL names by its parameters contRep and docId: the one a barcode was
	 * sent for with that content repository and docUid; else SaRMISapException.
	 */
	public SapDocInfo checkSapUrl(int token, String url) throws RemoteException, SaRMISapException {
		final StandInSession session = store.session(token);
		final Map<String, String> parameters = new HashMap<>();
		try {
			final String query = new URI(url).getRawQuery();
			for (String parameter : query == null ? new String[0] : query.split("&")) {
				final int equals = parameter.indexOf('=');
				if (equals > 0) {
					parameters.put(parameter.substring(0, equals),
							URLDecoder.decode(parameter.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		} catch (URISyntaxException | RuntimeException e) {
			throw new SaRMISapException("Not a SAP URL: " + url, e);
		}
		for (Doc doc : documents.documents.values()) {
			for (Barcode barcode : doc.barcodes) {
				if (barcode.docUid().equals(parameters.get("docId"))
						&& Objects.equals(barcode.contentRep(), parameters.get("contRep"))) {
					documents.check(session, doc, 'R');
					return new SapDocInfo(doc.current().hdoc(), doc.ddc);
				}
			}
		}
		throw new SaRMISapException("The SAP URL " + url + " names no document.");
	}

	// --- helpers

	private Edit edit(int token) throws RemoteException {
		store.session(token);
		final Edit edit = edits.get(token);
		if (edit == null) {
			throw new SaRMIGetNodeException("No document is being edited in this session.");
		}
		return edit;
	}

	/** The element of the revision (of the linked document's current one for a link), or SaRMIGetNodeException. */
	private Element element(Revision revision, int element) throws SaRMIGetNodeException {
		final List<Element> elements = documents.elements(revision);
		if (element < 0 || element >= elements.size()) {
			throw new SaRMIGetNodeException("The document " + revision.hdoc() + " has no element " + element + ".");
		}
		return elements.get(element);
	}

	private static int index(Edit edit, int element) throws SaRMISetContentException {
		if (element < 0 || element >= edit.elements.size()) {
			throw new SaRMISetContentException("The document has no element " + element + ".");
		}
		return element;
	}

	/** The revision (or the current one of its document) if the session's user may read it. */
	private Revision readable(int token, String hdoc, boolean currentRevision) throws RemoteException {
		final StandInSession session = store.session(token);
		Revision revision = documents.revision(hdoc);
		if (currentRevision) {
			revision = revision.doc().current();
		}
		documents.check(session, revision.doc(), 'R');
		return revision;
	}

	/** The class's table name (the DDC's name, upper case), or SaRMIDDCException. */
	private String ddc(String ddcName) throws RemoteException {
		store.kind(ddcName);
		return ddcName.toUpperCase();
	}

	private static Map<String, Serializable> values(List<SaPropertyValue> values) {
		final Map<String, Serializable> result = new LinkedHashMap<>();
		if (values != null) {
			for (SaPropertyValue value : values) {
				result.put(value.getName(), value.getValues().length == 0 ? null : value.getValues()[0].getValue());
			}
		}
		return result;
	}

	/** Sets the values of the edit's fields (names ignoring case); SaRMIDDCException for a name no field has. */
	private void apply(Edit edit, Map<String, ? extends Serializable> values) throws RemoteException {
		final SaFieldDescription[] fields = store.fields(edit.ddc);
		for (Map.Entry<String, ? extends Serializable> value : values.entrySet()) {
			String name = null;
			for (SaFieldDescription field : fields) {
				if (field.getName().equalsIgnoreCase(value.getKey())) {
					name = field.getName();
				}
			}
			if (name == null) {
				throw new SaRMIDDCException("The class " + edit.ddc + " has no field " + value.getKey() + ".");
			}
			edit.metadata.put(name, value.getValue());
		}
	}

	/** The values of the class's fields, in the fields' order. */
	private SaPropertyValue[] properties(String ddc, Map<String, Object> row) throws RemoteException {
		final SaFieldDescription[] fields = store.fields(ddc);
		final SaPropertyValue[] values = new SaPropertyValue[fields.length];
		for (int i = 0; i < fields.length; i++) {
			values[i] = new SaPropertyValue(fields[i].getName(), (Serializable) row.get(fields[i].getName()));
		}
		return values;
	}

	/**
	 * Writes the edit's metadata to the class's table and keeps the edit as the document's new revision;
	 * refuses a document another session locked or checked out, and one without a value of a mandatory
	 * field unless its SYSOUTLINERDATA is 1.
	 */
	private SaSaveInfo commit(StandInSession session, Edit edit, String comment, String acls) throws RemoteException {
		if (edit.doc != null) {
			documents.free(session, edit.doc);
		}
		if (!"1".equals(String.valueOf(edit.metadata.get("SYSOUTLINERDATA")))) {
			for (SaFieldDescription field : store.fields(edit.ddc)) {
				if (field.isMandatory() && edit.metadata.get(field.getName()) == null) {
					throw new SaRMISetNodeException("The mandatory field " + field.getName() + " has no value.");
				}
			}
		}
		final String table = "\"" + edit.ddc + "\"";
		final List<String> columns = new ArrayList<>(edit.metadata.keySet());
		final List<Object> parameters = new ArrayList<>();
		final StringBuilder sql = new StringBuilder();
		if (edit.doc == null) {
			sql.append("INSERT INTO ").append(table).append(" (SYSROWID, SYSHDOC");
			columns.forEach(column -> sql.append(", \"").append(column).append('"'));
			sql.append(") VALUES (?, ?").append(", ?".repeat(columns.size())).append(')');
			parameters.add(edit.sysRowId);
			parameters.add(edit.hdoc);
			columns.forEach(column -> parameters.add(edit.metadata.get(column)));
		} else {
			sql.append("UPDATE ").append(table).append(" SET SYSHDOC = ?");
			columns.forEach(column -> sql.append(", \"").append(column).append("\" = ?"));
			sql.append(" WHERE SYSROWID = ?");
			parameters.add(edit.hdoc);
			columns.forEach(column -> parameters.add(edit.metadata.get(column)));
			parameters.add(edit.sysRowId);
		}
		try {
			store.update(sql.toString(), parameters.toArray());
		} catch (RemoteException e) {
			// e.g. a value the column does not take
			throw new SaRMISetNodeException(e.getMessage(), e);
		}
		final boolean aclGiven = acls != null && !acls.isEmpty();
		Doc doc = edit.doc;
		if (doc == null) {
			doc = new Doc(edit.sysRowId, edit.ddc, aclGiven ? acls : Documents.DEFAULT_ACL);
		} else if (aclGiven) {
			doc.acl = acls;
		}
		return new SaSaveInfo(documents.add(doc, edit.hdoc, List.copyOf(edit.elements), new HashMap<>(edit.variables),
				edit.mark, comment, edit.link).hdoc());
	}
}
