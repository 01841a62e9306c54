/*
 * Part of the stand-in document server (test classpath only): the documents it holds. A document
 * (by SYSROWID) has revisions (by HDOC), oldest first, the last one current; the metadata of the
 * current revision are also the document's row in its class's table. Each revision holds its
 * metadata, content elements, variables and element mark; a link's revision shows the content of
 * the current revision of the document it links to. A document may be checked out by a session and
 * locked by one (Store.locks); it keeps the barcodes sent for it. Annotations belong to an element's
 * content (its uid), from revision to revision.
 */
package stubs.server;

import com.sydador.rmi.serverexception.SaRMIAuthenticationException;
import com.sydador.rmi.serverexception.SaRMIGetNodeException;
import com.sydador.rmi.serverexception.SaRMILockException;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Documents {

	/** The ACL of a document stored without an ACL name. */
	static final String DEFAULT_ACL = "public";

	private final Store store;
	/** documents by SYSROWID */
	final Map<String, Doc> documents = new ConcurrentHashMap<>();
	/** revisions, current and archived, by HDOC */
	final Map<String, Revision> revisions = new ConcurrentHashMap<>();
	/** annotations by element uid */
	final Map<String, String> annotations = new ConcurrentHashMap<>();

	Documents(Store store) {
		this.store = store;
	}

	/**
	 * A document: its class (the DDC's name as the DDC table holds it), its ACL, its revisions, the
	 * session that checked it out (or null) and the barcodes sent for it.
	 */
	static final class Doc {
		final String sysRowId;
		final String ddc;
		volatile String acl;
		final List<Revision> revisions = new CopyOnWriteArrayList<>();
		volatile StandInSession checkout;
		final List<Barcode> barcodes = new CopyOnWriteArrayList<>();

		Doc(String sysRowId, String ddc, String acl) {
			this.sysRowId = sysRowId;
			this.ddc = ddc;
			this.acl = acl;
		}

		Revision current() {
			return revisions.get(revisions.size() - 1);
		}
	}

	/**
	 * A revision. The metadata map field names (upper case) to values; link is the SYSROWID of the
	 * linked document or null; mark is the index of the marked element or -1.
	 */
	record Revision(String hdoc, Doc doc, Map<String, Object> metadata, List<Element> elements,
			Map<String, String> variables, int mark, String comment, String link) {
	}

	/** A content element; uid stays with the content from revision to revision. */
	record Element(String uid, String name, byte[] content, Map<String, String> variables) {
	}

	/** A barcode sent for a document (docUid: the HDOC it was sent for) to a SAP content repository. */
	record Barcode(String indexMask, String docUid, String contentRep, String sid, String docType, String value,
			int mandant) {
	}

	/**
	 * Adds a revision of the document that holds the metadata of the document's row as it is now, and
	 * the document itself when it is new.
	 */
	Revision add(Doc doc, String hdoc, List<Element> elements, Map<String, String> variables, int mark,
			String comment, String link) throws RemoteException {
		final Map<String, Object> metadata = new HashMap<>(
				store.query("SELECT * FROM \"" + doc.ddc + "\" WHERE SYSROWID = ?", doc.sysRowId).get(0));
		metadata.remove("SYSROWID");
		metadata.remove("SYSHDOC");
		final Revision revision = new Revision(hdoc, doc, metadata, elements, variables, mark, comment, link);
		documents.putIfAbsent(doc.sysRowId, doc);
		doc.revisions.add(revision);
		revisions.put(hdoc, revision);
		return revision;
	}

	static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	/** The revision of an HDOC, or SaRMIGetNodeException. */
	Revision revision(String hdoc) throws SaRMIGetNodeException {
		final Revision revision = hdoc == null ? null : revisions.get(hdoc);
		if (revision == null) {
			throw new SaRMIGetNodeException("No document with HDOC " + hdoc);
		}
		return revision;
	}

	/** The document of a SYSROWID, or SaRMIGetNodeException. */
	Doc document(String sysRowId) throws SaRMIGetNodeException {
		final Doc doc = sysRowId == null ? null : documents.get(sysRowId);
		if (doc == null) {
			throw new SaRMIGetNodeException("No document with SYSROWID " + sysRowId);
		}
		return doc;
	}

	/** The elements whose content a revision shows: a link's are those of the linked document. */
	List<Element> elements(Revision revision) throws SaRMIGetNodeException {
		return revision.link() == null ? revision.elements() : document(revision.link()).current().elements();
	}

	/** Whether the ACL of the document gives the user the right ('R' read, 'W' write). */
	boolean may(StandInSession session, Doc doc, char right) throws RemoteException {
		return may(session.username(), doc.acl, right);
	}

	/** Whether the ACL gives the user the right. */
	boolean may(String user, String acl, char right) throws RemoteException {
		for (Map<String, Object> row : store.query("SELECT RIGHTS FROM ACL WHERE NAME = ? AND PRINCIPAL = ?", acl, user)) {
			if (((String) row.get("RIGHTS")).indexOf(right) >= 0) {
				return true;
			}
		}
		return false;
	}

	/** Refuses (SaRMIAuthenticationException) a user whom the document's ACL does not give the right. */
	void check(StandInSession session, Doc doc, char right) throws RemoteException {
		if (!may(session, doc, right)) {
			throw new SaRMIAuthenticationException("insufficient rights (" + right + ") of " + session.username()
					+ " on document " + doc.sysRowId + " (ACL " + doc.acl + ")");
		}
	}

	/** Refuses (SaRMILockException) a session other than the one that locked or checked out the document. */
	void free(StandInSession session, Doc doc) throws SaRMILockException {
		final Store.Lock lock = store.locks.get(doc.sysRowId);
		final StandInSession checkout = doc.checkout;
		final StandInSession holder = lock != null && lock.owner() != session ? lock.owner()
				: checkout != null && checkout != session ? checkout : null;
		if (holder != null) {
			throw new SaRMILockException("The document " + doc.sysRowId + " is " + (holder == checkout ? "checked out"
					: "locked") + " by " + holder.username() + " in another session.");
		}
	}
}
