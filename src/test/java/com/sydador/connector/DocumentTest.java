/*
 * Exercises document creation, reading, update, versioning and deletion on the INVOICE and
 * CONTRACT classes. Two sessions are logged on once and shared by every test. The last two tests
 * cover field value conversion and the content rules of updates. Documents are built with invoice,
 * which sets NUMBER and the content elements. Every update returns a new handle that later calls
 * must use. png renders blank images of a given size so thumbnail and archived sizes can be
 * checked. names and strings flatten results into lists for comparison.
 */
package com.sydador.connector;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.StandIn.content;
import static testsupport.StandIn.stream;
import static testsupport.StandIn.sysRowId;
import static testsupport.StandIn.text;
import static testsupport.StandIn.value;

import com.sydador.bean.ContentStream;
import com.sydador.bean.UpdateDocumentInfo;
import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaDDCException;
import com.sydador.exception.SaSystemException;
import com.sydador.intf.SaDocInfo;
import com.sydador.intf.SaPropertyValue;
import com.sydador.intf.SaVersionData;
import com.sydador.structures.DocumentInfo;
import com.sydador.structures.LinkInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testsupport.StandIn;

/**
 * J7 create, J8 read, J9 update, J10 versions, J13 delete, then the rules they rest on: the
 * checks and conversions of field values and the content rules of updates.
 */
class DocumentTest {

	private static SaClassicConnector alice;
	private static SaClassicConnector bob;

	@BeforeAll
	static void logon() throws Exception {
		alice = StandIn.logon("alice", "wonderland");
		bob = StandIn.logon("bob", "builder");
	}

	@Test
	void createsDocumentsLinksAndCachedDocuments() throws Exception {
		final DocumentInfo invoice = invoice("7", content("note.txt", "hello"), content("scan.png", png(4, 2)));
		invoice.setVariables(Map.of("origin", "mail"));
		final String hdoc = alice.createDocument(invoice).getHdoc();
		final SaDocInfo info = alice.getDocumentInfo(hdoc, true, false);
		assertEquals("mail", info.getVariableData().getProperty("origin"));
		// Element names keep the order passed to setContent.
		assertEquals(List.of("note.txt", "scan.png"), names(info));

		final Properties lease = new Properties();
		lease.setProperty("TITLE", "Lease");
		// The Properties form takes one stream per element. The last argument of readDocument is a
		// zero-based element index, so 1 returns the second stream.
		final String contract = alice.createDocument("CONTRACT", lease,
				new InputStream[] { stream("first"), stream("second") }, "created").getHdoc();
		assertEquals("second", text(alice.readDocument(contract, true, 1)));

		// A CONTRACT link that points at the invoice reads back the invoice's content.
		final LinkInfo link = new LinkInfo("CONTRACT", hdoc);
		link.setMetadata("TITLE", "Link to invoice 7");
		assertEquals("hello", text(alice.readDocument(alice.createLink(link).getHdoc(), true, 0)));

		// The cache key comes back as the handle, and readDocument accepts the key in place of
		// one.
		assertEquals("CACHED-1", alice.cacheDocument("CACHED-1", invoice("8", content("c.txt", "cached"))).getHdoc());
		assertEquals("cached", text(alice.readDocument("CACHED-1", false, 0)));
		final Properties unpaid = new Properties();
		unpaid.setProperty("NUMBER", "9");
		// AMOUNT is numeric, so the text a lot makes caching fail.
		unpaid.setProperty("AMOUNT", "a lot");
		assertThrows(SaSystemException.class, () -> alice.cacheDocument("CACHED-2", "INVOICE", unpaid, null, "v", null));

		// A NUMBER of only a space counts as no value. The mandatory check refuses it and names
		// the field.
		final DocumentInfo noNumber = invoice(" ");
		final SaDDCException missing = assertThrows(SaDDCException.class, () -> alice.createDocument(noNumber));
		assertEquals("Mandatory fields of the document class \"INVOICE\" without a value: NUMBER.", missing.getMessage());
	}

	@Test
	void readsDocumentsInBlocksAndRefusesUsersWhoMayNotRead() throws Exception {
		// Fills 10,000 bytes with i*7 cast to byte, which wraps every 256 values and is not
		// constant. A read that lost or reordered blocks would fail assertArrayEquals.
		final byte[] big = new byte[10_000];
		for (int i = 0; i < big.length; i++) {
			big[i] = (byte) (i * 7);
		}
		final byte[] png = png(40, 20);
		final DocumentInfo document = invoice("11", content("big.bin", big), content("total.txt", "Total 12"),
				content("scan.png", png));
		document.setMetadata("CUSTOMER", "Acme");
		final String hdoc = alice.createDocument(document).getHdoc();

		assertArrayEquals(big, alice.readDocument(hdoc, true, 0).readAllBytes());
		assertArrayEquals(big, bob.readReleasedDocument(hdoc, true, 0).readAllBytes());
		assertEquals("total.txt", alice.readDocumentFilename(hdoc, true, 1));
		// A length of -1 returns the whole text. 5 returns only the first five characters, Total.
		assertEquals("Total 12", alice.getFulltext("INVOICE", hdoc, null, -1));
		assertEquals("Total", bob.getFulltext("INVOICE", hdoc, null, 5));
		// Asking for width 10 with -1 for height keeps the 40 by 20 ratio: width 10 gives height
		// 5.
		final BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(alice.getThumbnail(hdoc, 10, -1, false)));
		assertEquals(10, thumbnail.getWidth());
		assertEquals(5, thumbnail.getHeight());
		// When both widths are -1, no size is defined and the call fails.
		assertEquals("One of widthX and widthY must be defined.",
				assertThrows(SaSystemException.class, () -> alice.getThumbnail(hdoc, -1, -1, true)).getMessage());
		// The archived size is the sum of the element sizes: 10,000 for big, 8 for Total 12, and
		// the PNG's byte length.
		assertEquals(big.length + 8 + png.length, alice.getArchivedSize(hdoc));
		// Field names match regardless of case, so customer finds CUSTOMER. NUMBER comes back as
		// an integer value.
		final SaPropertyValue[] values = alice.readDocumentMetadata(sysRowId(alice, hdoc), "INVOICE",
				new String[] { "customer", "NUMBER" });
		assertEquals("Acme", values[0].getStringValue());
		assertEquals(11, values[1].getValues()[0].getIntValue());
		assertTrue(bob.getDocumentAccessData(hdoc).isReadable());

		// The private ACL lets alice read the document while bob's access data says unreadable.
		// The refusal message ends with the handle.
		final DocumentInfo secret = invoice("12", content("secret.txt", "for alice"));
		secret.setAcls("private");
		final String secretHdoc = alice.createDocument(secret).getHdoc();
		assertEquals("for alice", text(alice.readDocument(secretHdoc, true, 0)));
		assertFalse(bob.getDocumentAccessData(secretHdoc).isReadable());
		final SaAuthenticationException refused = assertThrows(SaAuthenticationException.class,
				() -> bob.readDocument(secretHdoc, true, 0));
		assertEquals("insufficient rights for accessing document; HDOC: " + secretHdoc, refused.getMessage());
		// carol cannot read even the public invoice that bob can read.
		final SaClassicConnector carol = StandIn.logon("carol", "secret");
		assertFalse(carol.getDocumentAccessData(hdoc).isReadable());
	}

	@Test
	void updatesMetadataAndContent() throws Exception {
		final String first = alice.createDocument(
				invoice("9", content("a.txt", "one"), content("b.txt", "two"), content("c.txt", "three"))).getHdoc();
		final UpdateDocumentInfo update = new UpdateDocumentInfo("INVOICE", first);
		update.setMetadata("CUSTOMER", "Beta");
		update.setMetadata("PAID", "true");
		// The empty entry at position 1 removes b, and the named stream with no position is
		// appended, giving a, c, d.
		final ContentStream removeB = new ContentStream(null, null);
		removeB.setPosition(1);
		update.setContent(removeB, content("d.txt", "four"));
		// Updating through bob yields a new handle while NUMBER carries over next to the new
		// CUSTOMER and PAID values.
		final String second = bob.updateDocument(update).getHdoc();
		assertNotEquals(first, second);
		assertEquals(List.of("a.txt", "c.txt", "d.txt"), names(alice.getDocumentInfo(second, false, false)));
		final SaPropertyValue[] values = alice.readDocumentMetadata(sysRowId(alice, second), "INVOICE",
				new String[] { "NUMBER", "CUSTOMER", "PAID" });
		assertEquals(List.of("9", "Beta", "true"), strings(values));

		final Properties amount = new Properties();
		amount.setProperty("AMOUNT", "99.90");
		// The Properties form replaces all content with the given streams, so one element is left.
		// Reading the metadata back works with a null class too.
		final String third = alice.updateDocument("INVOICE", second, amount, new InputStream[] { stream("five") },
				"deprecated form").getHdoc();
		assertEquals("five", text(alice.readDocument(third, false, 0)));
		assertEquals(1, alice.getDocumentInfo(third, false, false).getElements().size());
		assertEquals("99.90", alice.readDocumentMetadata(sysRowId(alice, third), null, new String[] { "AMOUNT" })[0]
				.getStringValue());

		// An update request with an empty handle is refused with HDOC not set.
		final SaSystemException noHdoc = assertThrows(SaSystemException.class,
				() -> alice.updateDocument(new UpdateDocumentInfo("INVOICE", "")));
		assertEquals("HDOC not set.", noHdoc.getMessage());
	}

	@Test
	void keepsVersionsAndRestoresThem() throws Exception {
		final DocumentInfo draft = new DocumentInfo("CONTRACT");
		draft.setMetadata("TITLE", "Draft");
		draft.setContent(content("v.txt", "v1"));
		draft.setVersionComment("first");
		final String first = alice.createDocument(draft).getHdoc();
		final UpdateDocumentInfo update = new UpdateDocumentInfo("CONTRACT", first);
		update.setMetadata("TITLE", "Final");
		// Position -1 replaces v1 with v2, so the second version holds only the new text.
		final ContentStream replace = content("w.txt", "v2");
		replace.setPosition(-1);
		update.setContent(replace);
		final String second = alice.updateDocument(update).getHdoc();
		final String sysRowId = sysRowId(alice, first);

		// Versions are listed oldest first under the document's sys row id.
		assertEquals(List.of(first, second), alice.getVersionIDs("CONTRACT", sysRowId));
		// readDocument with true on the first handle follows to the latest version and returns v2.
		// readVersionDocument returns first's own v1 and file name.
		assertEquals(second, alice.resolveLatestHDoc(first));
		assertEquals("v1", text(alice.readVersionDocument(first, 0)));
		assertEquals("v.txt", alice.readVersionDocumentFilename(first, 0));
		assertEquals("v2", text(alice.readDocument(first, true, 0)));
		final SaVersionData version = alice.readVersionMetadata(first);
		assertEquals("first", version.getVersionComment());
		assertEquals("Draft", value(version.getValues(), "TITLE"));

		// Restoring adds a third version with first's content and metadata. Reading through second
		// with true now yields v1, and TITLE is Draft again.
		final String third = alice.restoreVersion(first).getHdoc();
		assertEquals(List.of(first, second, third), alice.getVersionIDs("CONTRACT", sysRowId));
		assertEquals("v1", text(alice.readDocument(second, true, 0)));
		assertEquals("Draft", alice.readDocumentMetadata(sysRowId, "CONTRACT", new String[] { "TITLE" })[0]
				.getStringValue());

		// An empty version id is refused with VersionID not set.
		final SaSystemException noVersion = assertThrows(SaSystemException.class, () -> alice.restoreVersion(""));
		assertEquals("VersionID not set.", noVersion.getMessage());
	}

	@Test
	void deletesVersionsAndDocuments() throws Exception {
		final String first = alice.createDocument(invoice("13", content("x.txt", "x"))).getHdoc();
		final UpdateDocumentInfo update = new UpdateDocumentInfo("INVOICE", first);
		update.setMetadata("CUSTOMER", "Gamma");
		final String second = alice.updateDocument(update).getHdoc();
		final String sysRowId = sysRowId(alice, first);
		final DocumentInfo secret = invoice("14");
		secret.setAcls("private");
		final String secretHdoc = alice.createDocument(secret).getHdoc();

		// Deleting one version leaves the other in the version list.
		alice.deleteDocument(first, 2);
		assertEquals(List.of(second), alice.getVersionIDs("INVOICE", sysRowId));
		// Deleting the last version removes the document. Reading it reports the handle, and its
		// sys row id has no versions left to list.
		alice.deleteDocument(second, 2);
		final SaSystemException gone = assertThrows(SaSystemException.class, () -> alice.readDocument(second, true, 0));
		assertEquals("unable to load metadata for the document with HDOC: " + second, gone.getMessage());
		assertThrows(SaSystemException.class, () -> alice.getVersionIDs("INVOICE", sysRowId));

		// bob may not delete a private document. A second delete of a removed version fails, and
		// once the secret document is deleted its handle no longer resolves.
		assertThrows(SaAuthenticationException.class, () -> bob.deleteDocument(secretHdoc, 2));
		assertThrows(SaSystemException.class, () -> alice.deleteDocument(second, 2));
		alice.deleteDocument(secretHdoc, 2);
		assertThrows(SaSystemException.class, () -> alice.resolveLatestHDoc(secretHdoc));
	}

	// --- the rules the jobs rest on

	@Test
	void convertsFieldValuesByTheFieldsTypesAndRefusesWhatDoesNotFit() throws Exception {
		// 1E3 is read as the integer 1000, and the double 12.5 is stored with two decimals as
		// 12.50. Paid, in any case, with 0 becomes false, and the leap-day date is accepted.
		final DocumentInfo document = invoice("1E3");
		document.setMetadata("amount", 12.5);
		document.setMetadata("Paid", "0");
		document.setMetadata("INVOICE_DATE", "2024-02-29");
		final String hdoc = alice.createDocument(document).getHdoc();
		assertEquals(List.of("1000", "12.50", "false", "2024-02-29"), strings(alice.readDocumentMetadata(sysRowId(alice, hdoc),
				"INVOICE", new String[] { "NUMBER", "AMOUNT", "PAID", "INVOICE_DATE" })));

		// Each message is cut at its first quote, so only its start is compared. A value that does
		// not fit its field gives The value: a fraction or text for NUMBER, an unknown boolean, a
		// day that does not exist, or another date format. DISCOUNT, a field INVOICE lacks, gives
		// The document class.
		final List<String> refused = new ArrayList<>();
		for (String[] value : new String[][] { { "NUMBER", "12.5" }, { "NUMBER", "x" }, { "PAID", "maybe" },
				{ "INVOICE_DATE", "2023-02-29" }, { "INVOICE_DATE", "31.05.2024" }, { "DISCOUNT", "1" } }) {
			final DocumentInfo wrong = invoice("1");
			wrong.setMetadata(value[0], value[1]);
			refused.add(assertThrows(SaDDCException.class, () -> alice.createDocument(wrong)).getMessage()
					.replaceAll("\".*", ""));
		}
		assertEquals(List.of("The value ", "The value ", "The value ", "The value ", "The value ",
				"The document class "), refused);

		// Through the Properties form an empty NUMBER fails with a generic message, and the stored
		// value stays 1000.
		final Properties blank = new Properties();
		blank.setProperty("NUMBER", "");
		final SaSystemException notNull = assertThrows(SaSystemException.class,
				() -> alice.updateDocument("INVOICE", hdoc, blank, null, "blank"));
		assertEquals("Cannot update document with HDOC: " + hdoc, notNull.getMessage());
		assertEquals("1000", alice.readDocumentMetadata(sysRowId(alice, hdoc), "INVOICE", new String[] { "NUMBER" })[0]
				.getStringValue());
	}

	@Test
	void updateContentEntriesClearRemoveAndAppendByPosition() throws Exception {
		// The entry with no name, stream or position leaves a in place. The entries at positions 3
		// and 1 remove d and b, and the named stream is appended, giving a, c, e.
		String hdoc = alice.createDocument(invoice("2", content("a.txt", "a"), content("b.txt", "b"),
				content("c.txt", "c"), content("d.txt", "d"))).getHdoc();
		final ContentStream keepFirst = new ContentStream(null, null);
		final ContentStream removeB = new ContentStream(null, null);
		removeB.setPosition(1);
		final ContentStream removeD = new ContentStream(null, null);
		removeD.setPosition(3);
		hdoc = update(hdoc, keepFirst, removeD, removeB, content("e.txt", "e"));
		assertEquals(List.of("a.txt", "c.txt", "e.txt"), names(alice.getDocumentInfo(hdoc, false, false)));

		// Position -2 clears every element before f is added.
		final ContentStream clear = new ContentStream(null, null);
		clear.setPosition(-2);
		hdoc = update(hdoc, clear, content("f.txt", "f"));
		assertEquals(List.of("f.txt"), names(alice.getDocumentInfo(hdoc, false, false)));
		// An update with an empty content list leaves no elements, and the archived size drops to
		// 0.
		hdoc = update(hdoc);
		assertEquals(List.of(), names(alice.getDocumentInfo(hdoc, false, false)));
		assertEquals(0, alice.getArchivedSize(hdoc));
	}

	// --- helpers

	private static String update(String hdoc, ContentStream... content) throws Exception {
		// Sends all entries in one request through alice and returns the new handle.
		final UpdateDocumentInfo update = new UpdateDocumentInfo("INVOICE", hdoc);
		update.setContent(content);
		return alice.updateDocument(update).getHdoc();
	}

	/**
	 * With no content arguments the document has no elements.
	 */
	private static DocumentInfo invoice(String number, ContentStream... content) {
		final DocumentInfo document = new DocumentInfo("INVOICE");
		document.setMetadata("NUMBER", number);
		document.setContent(content);
		return document;
	}

	/**
	 * Encodes a blank RGB image of the given size as PNG bytes.
	 */
	private static byte[] png(int width, int height) throws Exception {
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	/**
	 * Collects element names in the order the server returns them.
	 */
	private static List<String> names(SaDocInfo info) {
		final List<String> names = new ArrayList<>();
		info.getElements().forEach(element -> names.add(element.getName()));
		return names;
	}

	/**
	 * Takes each value's string form, in the order the fields were requested.
	 */
	private static List<String> strings(SaPropertyValue[] values) {
		final List<String> strings = new ArrayList<>();
		for (SaPropertyValue value : values) {
			strings.add(value.getStringValue());
		}
		return strings;
	}
}
