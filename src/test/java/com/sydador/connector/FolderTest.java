/*
 * Runs the connector's folder calls against the folder classes FOLDERS and PROJECTS: building a
 * tree, ordering and filtering children, filing documents, moving and copying folders and
 * documents, rights, change tracking, and refused operations. The helpers create folders through
 * SaFolderSaveInfoImpl and reduce result rows to lists of SYSFOLDERNAME or SYSROWID strings, so
 * each assertion compares plain lists. The first test is one chain of steps: each step works on
 * the folders and documents that the earlier steps left behind. Reordering or dropping a step
 * changes what later steps expect.
 */
package com.sydador.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydador.constants.SaFolderConstants.FOLDER_TYPE;
import com.sydador.exception.SaDDCException;
import com.sydador.exception.SaFolderAlreadyExistsException;
import com.sydador.exception.SaFolderException;
import com.sydador.exception.SaFolderNameException;
import com.sydador.exception.SaFolderOperationNotAllowedException;
import com.sydador.exception.SaSystemException;
import com.sydador.folder.FolderUpdateInfo;
import com.sydador.folder.SaFolderClass;
import com.sydador.intf.SaDocumentInfo;
import com.sydador.rmi.SaFolderClassSearchInfo;
import com.sydador.rmi.SaFolderSaveInfoImpl;
import com.sydador.rmi.SaQueryInfo;
import com.sydador.structures.DocumentInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;

import testsupport.StandIn;

/**
 * J16 folders: a tree of folders and the documents they hold.
 */
class FolderTest {

	/**
	 * Folder class for the first test; the second test works on PROJECTS instead.
	 */
	private static final String F = "FOLDERS";

	@Test
	void keepsAFolderTreeAndItsDocuments() throws Exception {
		final SaClassicConnector c = StandIn.logon("alice", "wonderland");
		final String docs = create(c, F, null, null, "Documents", "DESCRIPTION", "all");
		final String invoices = create(c, F, docs, null, "Invoices", "DESCRIPTION", "paid");
		// The invoices id is passed as the before argument, so Contracts is placed as a sibling
		// ahead of Invoices.
		final String contracts = create(c, F, docs, invoices, "Contracts");
		assertEquals(List.of("Contracts", "Invoices"), names(c.getFolderChildren(F, docs, 1, null, 0)));
		c.updateFolder(F, contracts, properties("DESCRIPTION", "signed"));
		assertEquals("signed", c.getFolderInfo(F, contracts, false).getValue("DESCRIPTION").getStringValue());
		// With a null parent and a query, only folders whose DESCRIPTION is "paid" come back,
		// which here is just Invoices.
		assertEquals(List.of("Invoices"), names(c.getFolderChildren(F, null, 0,
				new SaQueryInfo("FROM FOLDERS WHERE DESCRIPTION = :d", Map.of("d", "paid")), 0)));

		final String first = document(c, 1);
		final String second = document(c, 2);
		c.addToFolder(F, first, "INVOICE", invoices);
		c.addToFolder(F, second, "INVOICE", invoices);
		// After the move, second is held by contracts and no longer by invoices, as the next check
		// shows.
		c.moveToFolder(F, second, "INVOICE", invoices, contracts);
		assertEquals(List.of(first), ids(c.searchFolderDocuments(F, invoices, null)));
		// NUMBER > 1 keeps the document created with number 2.
		assertEquals(List.of(second), ids(c.searchFolderDocuments(F, contracts,
				new SaQueryInfo("FROM INVOICE WHERE NUMBER > :n", Map.of("n", 1)))));

		// Nests Contracts under Invoices, which produces the three-level path resolved just below.
		c.moveFolder(F, contracts, invoices, null);
		assertEquals(invoices, id(c.getFolderParent(F, contracts)));
		assertEquals(contracts, id(c.getFolderByPath(F, null, "Documents/Invoices/Contracts")));
		// The copy of Invoices, with its subtree, goes to the top level ahead of Documents.
		final String copy = c.copyFolder(F, invoices, null, docs, true);
		// The list is a pre-order walk of the whole tree: the copy (Invoices, Contracts) comes
		// first, then Documents with its own Invoices and Contracts.
		assertEquals(List.of("Invoices", "Contracts", "Documents", "Invoices", "Contracts"),
				names(c.getFolderChildren(F, null, 0, null, 0)));
		final List<SaDocumentInfo> copied = c.getFolderFromPath(F, null, "*/contr*");
		assertEquals(ids(c.getFolderChildren(F, copy, 1, null, 0)), ids(copied));
		// The copied folders hold the same documents as their sources, so the copy of Invoices
		// holds first.
		assertEquals(List.of(first), ids(c.searchFolderDocuments(F, copy, null)));
		// second is in the original Contracts and in the copied one, giving 2.
		assertEquals(2, c.getDocumentFolderCount(F, "INVOICE", second));
		c.removeFromFolder(F, second, "INVOICE", contracts);
		// After removal, only the copied Contracts still holds second.
		assertEquals(ids(copied), ids(c.getDocumentFolders(F, "INVOICE", second)));

		c.setFolderAcl(F, copy, "private");
		assertTrue(c.getFolderRights(F, copy).isReadable());
		// Under the "private" ACL, another user cannot read the folder.
		assertFalse(StandIn.logon("bob", "builder").getFolderRights(F, copy).isReadable());
		// A last-known time of 0 makes the copy report its current modification time.
		final long seen = c.getFolderUpdateInfo(Map.of(copy, 0L)).iterator().next().getLastModified();
		c.deleteFolder(F, docs);
		// Deleting Documents removes its whole subtree, so only the copy is left at the top.
		assertEquals(List.of("Invoices"), names(c.getFolderChildren(F, null, 1, null, 0)));
		// first survives only in the copied Invoices.
		assertEquals(1, c.getDocumentFolderCount(F, "INVOICE", first));
		c.updateFolder(F, copy, properties("OWNER", "alice"));
		// docs has been deleted and yields nothing; only copy, changed after seen, is reported.
		final Set<FolderUpdateInfo> updated = c.getFolderUpdateInfo(Map.of(copy, seen, docs, 0L));
		assertEquals(1, updated.size());
		assertTrue(updated.iterator().next().getLastModified() > seen);
		// The search text "pro" finds PROJECTS regardless of case.
		assertEquals(Set.of(new SaFolderClass("PROJECTS", "PROJECTS")),
				c.searchFolderClass(new SaFolderClassSearchInfo("pro")));
		// Folder class names are resolved regardless of case.
		assertEquals("FOLDERS", c.getFolderClass("folders").getName());
	}

	@Test
	void refusesBadNamesExistingNamesAndCycles() throws Exception {
		final SaClassicConnector c = StandIn.logon("alice", "wonderland");
		final String p = "PROJECTS";
		final String top = create(c, p, null, null, "Top");
		final String child = create(c, p, top, null, "Child");
		// A slash in a folder name is refused because it would be read as a path separator.
		assertThrows(SaFolderNameException.class, () -> create(c, p, top, null, "a/b"));
		final SaSystemException bad = assertThrows(SaSystemException.class,
				() -> c.createFolder(p, top, null, " lead", FOLDER_TYPE.FOLDER, new Properties()));
		// A name with a leading blank fails with a system error whose message mentions "blank".
		assertTrue(bad.getMessage().contains("blank"), bad.getMessage());
		// Sibling names are compared regardless of case, so CHILD clashes with Child.
		assertThrows(SaFolderAlreadyExistsException.class, () -> create(c, p, top, null, "CHILD"));
		// Copying Child into its own parent would create a second Child there.
		assertThrows(SaFolderAlreadyExistsException.class, () -> c.copyFolder(p, child, top, null, false));
		// A folder cannot be moved into its own descendant, nor copied into itself.
		assertThrows(SaFolderOperationNotAllowedException.class, () -> c.moveFolder(p, top, child, null));
		assertThrows(SaFolderOperationNotAllowedException.class, () -> c.copyFolder(p, top, top, null, false));
		assertNull(c.getFolderByPath(p, null, "Top/Nothing"));
		// The path is resolved below top, where no child/Child exists, so the result is an empty
		// list rather than null.
		assertTrue(c.getFolderFromPath(p, top, "child/Child").isEmpty());
		c.deleteFolder(p, child);
		// Once Child is deleted, it can no longer be looked up.
		assertThrows(SaFolderException.class, () -> c.getFolderInfo(p, child, true));
		// INVOICE is a document class, not a folder class.
		assertThrows(SaDDCException.class, () -> c.getFolderClass("INVOICE"));
	}

	private static String create(SaClassicConnector c, String ddc, String parent, String before, String name,
			String... values) throws Exception {
		// Creates the folder with the given parent and before sibling; the two remaining arguments
		// are passed as null.
		return c.createFolder(new SaFolderSaveInfoImpl(ddc, parent, before, name, null, null), properties(values));
	}

	/**
	 * Creates an INVOICE with the given NUMBER, then finds its SYSROWID by querying that number.
	 * The first match is used, so the number is expected to be unique within the test.
	 */
	private static String document(SaClassicConnector c, int number) throws Exception {
		final DocumentInfo document = new DocumentInfo("INVOICE");
		document.setMetadata("NUMBER", number);
		c.createDocument(document);
		return c.searchHQL(new SaQueryInfo("SELECT SYSROWID FROM INVOICE WHERE NUMBER = :n", Map.of("n", number)))
				.get(0).getValue("SYSROWID").getStringValue();
	}

	private static Properties properties(String... values) {
		final Properties properties = new Properties();
		// Reads its arguments as name and value pairs; an odd count fails on the missing value.
		for (int i = 0; i < values.length; i += 2) {
			properties.setProperty(values[i], values[i + 1]);
		}
		return properties;
	}

	private static List<String> names(List<SaDocumentInfo> folders) {
		final List<String> names = new ArrayList<>();
		for (SaDocumentInfo folder : folders) {
			// SYSFOLDERNAME holds the folder's display name.
			names.add(folder.getValue("SYSFOLDERNAME").getStringValue());
		}
		return names;
	}

	private static List<String> ids(List<SaDocumentInfo> rows) {
		final List<String> ids = new ArrayList<>();
		for (SaDocumentInfo row : rows) {
			ids.add(id(row));
		}
		return ids;
	}

	private static String id(SaDocumentInfo row) {
		// SYSROWID is the row id used as folder and document id throughout.
		return row.getValue("SYSROWID").getStringValue();
	}
}
