/*
 * Exercises the connector's access operations through two sessions. Both are logged on once for
 * the class and shared by every test, so a document one session creates is locked, checked out or
 * refused through the other. Each test makes its own INVOICE documents through create, which
 * always goes through alice. Updates return the handle that later calls must use, so each test
 * carries that handle forward. The helpers build update requests, archive URLs and lists of user
 * names.
 */
package com.sydador.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.StandIn.content;
import static testsupport.StandIn.sysRowId;
import static testsupport.StandIn.text;

import com.sydador.bean.ContentStream;
import com.sydador.bean.UpdateDocumentInfo;
import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaBarcodeException;
import com.sydador.exception.SaGetNodeException;
import com.sydador.exception.SaLockException;
import com.sydador.exception.SaSapUrlException;
import com.sydador.exception.SaSetACLException;
import com.sydador.exception.SaSystemException;
import com.sydador.intf.SaAcl;
import com.sydador.intf.UsersRights;
import com.sydador.rmi.SaACLRights;
import com.sydador.structures.DocumentInfo;
import com.sydador.util.MatchKind;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testsupport.StandIn;

/**
 * J11 check out and release, J12 locks, J14 ACLs and rights, J17 annotations, J23 SAP link and
 * barcode, then the rules they rest on: what another session's lock or check-out refuses, and
 * mandatory fields the server checks unless the document is outliner data.
 */
class AccessTest {

	private static SaClassicConnector alice;
	private static SaClassicConnector bob;

	@BeforeAll
	static void logon() throws Exception {
		alice = StandIn.logon("alice", "wonderland");
		bob = StandIn.logon("bob", "builder");
	}

	@Test
	void checksOutAndReleases() throws Exception {
		// Both documents are checked out by alice, and each one then shows a different way its
		// check-out ends.
		final String a = create("1", "a1", null);
		final String b = create("2", "b1", null);
		alice.checkoutDocument(a);
		alice.checkoutDocument(b);
		// While alice has a document checked out, the other session may neither check it out nor
		// update it.
		assertThrows(SaSystemException.class, () -> bob.checkoutDocument(a));
		assertThrows(SaSystemException.class, () -> update(bob, b, "b2", false));
		// Discarding frees b, and a second discard fails with SaGetNodeException, so discarding
		// twice is an error and not a no-op.
		alice.discardCheckout(b);
		assertThrows(SaGetNodeException.class, () -> alice.discardCheckout(b));
		// Updating with checkin true ends alice's check-out of a, which is why bob can check out
		// the returned handle a2 and discard that check-out.
		final String a2 = update(alice, a, "a2", true);
		bob.checkoutDocument(a2);
		bob.discardCheckout(a2);

		// a2 is released, then bob updates it to a3. getReleasedHdoc on a3 still points back to
		// a2, and readReleasedDocument on a3 returns a2's text. b was never released, and for b
		// getReleasedHdoc returns b itself.
		assertTrue(alice.isReleaseActive());
		alice.releaseDocument("INVOICE", a2, "approved");
		final String a3 = update(bob, a2, "a3", false);
		assertEquals(a2, bob.getReleasedHdoc(a3));
		assertEquals("a2", text(bob.readReleasedDocument(a3, true, 0)));
		assertEquals(b, bob.getReleasedHdoc(b));
	}

	@Test
	void locksPerSession() throws Exception {
		// Locks take the document's sys row id rather than its handle, so the handle is first
		// resolved through sysRowId.
		final String a = sysRowId(alice, create("3", "a", null));
		final String b = sysRowId(alice, create("4", "b", null));
		// lockDocument returns true when it takes the lock and false when the same session already
		// holds it, without throwing.
		assertTrue(alice.lockDocument(a, "INVOICE"));
		assertTrue(alice.lockDocument(b, "INVOICE"));
		assertFalse(alice.lockDocument(a, "INVOICE"));
		// The other session can see who holds the lock, but both locking and unlocking that lock
		// fail with SaLockException.
		assertEquals("alice", bob.getLockInfo(b).getUser());
		assertThrows(SaLockException.class, () -> bob.lockDocument(a, "INVOICE"));
		assertThrows(SaLockException.class, () -> bob.unlockDocument(b, "INVOICE"));
		// The first unlock returns true and the second false. Once the lock is gone, getLockInfo
		// reports a null user and bob may lock the document.
		assertTrue(alice.unlockDocument(a, "INVOICE"));
		assertFalse(alice.unlockDocument(a, "INVOICE"));
		assertNull(bob.getLockInfo(a).getUser());
		assertTrue(bob.lockDocument(a, "INVOICE"));
		// Naming a class other than INVOICE, the class b was created in, throws SaSystemException
		// instead of returning false as the repeated lock above did.
		assertThrows(SaSystemException.class, () -> alice.lockDocument(b, "CONTRACT"));
	}

	@Test
	void namesAclsAndRights() throws Exception {
		// A null ACL leaves the choice to the server, which gives the document the public ACL.
		final String open = create("5", "x", null);
		final String secret = create("6", "y", "private");
		assertEquals("public", bob.getACLNames(open));
		assertEquals("private", alice.getACLNames(secret));
		// The public document involves both users; the private one involves only alice.
		assertEquals(List.of("alice", "bob"), alice.getInvolvedUsers(open));
		assertEquals(List.of("alice"), alice.getInvolvedUsers(secret));
		// Names come back sorted, and getAcls lists the same ACLs in the same order.
		assertEquals(List.of("private", "public", "released"), bob.getAllACLs());
		assertEquals(bob.getAllACLs(), bob.getAcls().stream().map(SaAcl::getName).toList());
		// Rights for several ACL names come back in one call. The unknown name none still yields
		// an entry, and that entry is not readable.
		final SaACLRights rights = bob.getACLRights(new String[] { "public", "private", "none" });
		assertEquals(List.of(true, false, false), List.of(rights.getRights("public").isReadable(),
				rights.getRights("private").isReadable(), rights.getRights("none").isReadable()));
		// PREFIX with B finds bob, so the match ignores case. CONTAINS with an empty pattern
		// matches every authorized user. EXACT with ali matches nobody.
		assertEquals(List.of("bob"), users(alice.getAuthorizedUsers(open, "B", MatchKind.PREFIX)));
		assertEquals(List.of("alice", "bob"), users(alice.getAuthorizedUsers(open, "", MatchKind.CONTAINS)));
		assertEquals(List.of(), users(alice.getAuthorizedUsers(open, "ali", MatchKind.EXACT)));

		// setACLName returns the document's new handle, and the later checks use that handle.
		final String released = alice.setACLName("INVOICE", open, "released", "read only").getHdoc();
		assertEquals("released", bob.getACLNames(released));
		// Once a document has the released ACL, bob may not change its ACL back. Bob may not even
		// read the ACL names of the private document.
		assertThrows(SaAuthenticationException.class, () -> bob.setACLName("INVOICE", released, "public", "back"));
		assertThrows(SaAuthenticationException.class, () -> bob.getACLNames(secret));
		// An unknown ACL name fails with SaSystemException, and its cause is SaSetACLException.
		assertInstanceOf(SaSetACLException.class,
				assertThrows(SaSystemException.class, () -> alice.setACLName("INVOICE", secret, "none", "")).getCause());
	}

	@Test
	void annotatesElementsFromRevisionToRevision() throws Exception {
		// Three elements, so annotation positions 0 to 2 exist in the first revision.
		final DocumentInfo document = invoice("7", null);
		document.setContent(content("p1.txt", "p1"), content("p2.txt", "p2"), content("p3.txt", "p3"));
		final String first = alice.createDocument(document).getHdoc();
		// Positions are zero-based: 1 is p2 and 2 is p3.
		alice.setAnnotations(first, 1, "<circle/>");
		alice.setAnnotations(first, 2, "<note/>");
		assertEquals("<note/>", bob.getAnnotations(first, 2, false));
		final UpdateDocumentInfo update = new UpdateDocumentInfo("INVOICE", first);
		// A ContentStream with no name and no stream, placed at position 1, removes the element
		// p2.
		final ContentStream removeP2 = new ContentStream(null, null);
		removeP2.setPosition(1);
		update.setContent(removeP2);
		final String second = alice.updateDocument(update).getHdoc();
		// Annotations follow their element into the new revision, so p3's note moves from position
		// 2 to position 1. With the flag true, reading through first returns the latest revision's
		// note. With false it returns first's own circle on p2. Position 0 has no annotation, so
		// the result is null.
		assertEquals("<note/>", alice.getAnnotations(second, 1, false));
		assertEquals("<note/>", alice.getAnnotations(first, 1, true));
		assertEquals("<circle/>", alice.getAnnotations(first, 1, false));
		assertNull(alice.getAnnotations(first, 0, false));
		// The second revision has only two elements, so position 2 is out of range.
		assertThrows(SaSystemException.class, () -> alice.getAnnotations(second, 2, false));
		final String secret = create("8", "z", "private");
		// Annotating needs access to the document, which the private ACL denies to bob.
		assertThrows(SaAuthenticationException.class, () -> bob.setAnnotations(secret, 0, "<x/>"));
	}

	@Test
	void linksSapUrlsByBarcodes() throws Exception {
		final String a = create("9", "a", null);
		final String b = create("10", "b", null);
		// Links a to A1 and b to A2, the names that sap later passes as contRep.
		alice.sendBarcode("INVOICE", a, "A1", "PRD", "INVOICE", "BC-9", 1);
		alice.sendBarcode("INVOICE", b, "A2", "PRD", "INVOICE", "BC-10", 1);
		// a is updated after it was linked, and checkSapUrl resolves to the latest handle a2.
		final String a2 = update(alice, a, "a2", false);
		assertEquals(a2, bob.checkSapUrl(sap("A1", a)).getHdoc());
		assertEquals("INVOICE", bob.checkSapUrl(sap("A2", b)).getDdcName());
		// A URL that pairs A2 with a's handle matches no link and throws SaSapUrlException.
		assertThrows(SaSapUrlException.class, () -> bob.checkSapUrl(sap("A2", a)));
		// A handle naming no document makes sendBarcode throw SaBarcodeException.
		assertThrows(SaBarcodeException.class, () -> alice.sendBarcode("INVOICE", "NONE", "A1", "PRD", "INVOICE", "x", 1));
	}

	// --- the rules the jobs rest on

	@Test
	void anotherSessionsLockOrCheckOutRefusesChanges() throws Exception {
		// One document is blocked by a lock taken through its sys row id, the other by a
		// check-out. For both, bob may not delete, release, change the ACL or lock. The loop's
		// last call shows that alice, who holds each block, can still update the document.
		final String locked = create("11", "l", null);
		final String out = create("12", "o", null);
		alice.lockDocument(sysRowId(alice, locked), "INVOICE");
		alice.checkoutDocument(out);
		for (String hdoc : List.of(locked, out)) {
			assertThrows(SaSystemException.class, () -> bob.deleteDocument(hdoc, 2));
			assertThrows(SaSystemException.class, () -> bob.releaseDocument("INVOICE", hdoc, ""));
			assertThrows(SaSystemException.class, () -> bob.setACLName("INVOICE", hdoc, "private", ""));
			assertThrows(SaLockException.class, () -> bob.lockDocument(sysRowId(alice, hdoc), "INVOICE"));
			update(alice, hdoc, "mine", false);
		}
	}

	@Test
	void mandatoryFieldsMayLackOnlyInOutlinerData() throws Exception {
		// The INVOICE definition has a mandatory field at index 1. The outline properties below
		// leave that field unset.
		assertTrue(alice.getDBDefinition("INVOICE")[1].isMandatory());
		final Properties outline = new Properties();
		// With SYSOUTLINERDATA set to 1, the document is created despite the missing mandatory
		// field, and CUSTOMER is still stored.
		outline.setProperty("SYSOUTLINERDATA", "1");
		outline.setProperty("CUSTOMER", "Acme");
		final String hdoc = alice.createDocument("INVOICE", outline, null, "outline").getHdoc();
		assertEquals("Acme", alice.readDocumentMetadata(sysRowId(alice, hdoc), "INVOICE", new String[] { "CUSTOMER" })[0]
				.getStringValue());
		// Setting the flag to 0 on update makes the server enforce the mandatory field again, so
		// the update fails.
		outline.setProperty("SYSOUTLINERDATA", "0");
		assertThrows(SaSystemException.class, () -> alice.updateDocument("INVOICE", hdoc, outline, null, "no more"));
	}

	// --- helpers

	private static DocumentInfo invoice(String number, String acl) {
		final DocumentInfo document = new DocumentInfo("INVOICE");
		document.setMetadata("NUMBER", number);
		document.setAcls(acl);
		return document;
	}

	/**
	 * Always creates through alice, with one text element named after the text, and returns the
	 * new handle. A null acl leaves the ACL to the server.
	 */
	private static String create(String number, String text, String acl) throws Exception {
		final DocumentInfo document = invoice(number, acl);
		document.setContent(content(text + ".txt", text));
		return alice.createDocument(document).getHdoc();
	}

	/**
	 * Position -1 marks the stream as a replacement of the content rather than an element to add.
	 * checkin true also ends the caller's check-out. Returns the handle of the new revision.
	 */
	private static String update(SaClassicConnector as, String hdoc, String text, boolean checkin) throws Exception {
		final UpdateDocumentInfo update = new UpdateDocumentInfo("INVOICE", hdoc);
		final ContentStream replace = content(text + ".txt", text);
		replace.setPosition(-1);
		update.setContent(replace);
		update.setCheckin(checkin);
		return as.updateDocument(update).getHdoc();
	}

	/**
	 * Builds an archive URL whose docId is the document handle, matching what sendBarcode linked
	 * under contRep.
	 */
	private static String sap(String contRep, String docId) {
		return "http://127.0.0.1/archive?get&contRep=" + contRep + "&docId=" + docId + "&compId=data";
	}

	/**
	 * Keeps the server's order, so the tests can compare sorted name lists directly.
	 */
	private static List<String> users(List<UsersRights> rights) {
		return rights.stream().map(UsersRights::getUserName).toList();
	}
}
