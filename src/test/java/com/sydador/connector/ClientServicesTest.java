/*
 * Tests system file storage, client event logging, password changes and current-user data. Each
 * test logs on its own sessions through StandIn.logon. StandIn.connector yields a connector with
 * no user logged on, as the refused getCurrentUserInfo at the end shows.
 */
package com.sydador.connector;

import static com.sydador.settings.SystemFileKind.CONFIGURATION;
import static com.sydador.settings.SystemFileKind.SCRIPT;
import static com.sydador.settings.SystemFileKind.TEMPLATE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.StandIn.stream;
import static testsupport.StandIn.text;

import com.sydador.constants.SaConstants.ProtoEvents;
import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaSystemException;
import com.sydador.intf.MutableUserInformation;
import com.sydador.intf.SaUserInfo;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.StandIn;

/**
 * J18 system files, J20 client event log and password, J21 current user.
 */
class ClientServicesTest {

	@Test
	void systemFilesAreKeptPerKindAndName() throws Exception {
		final SaClassicConnector alice = StandIn.logon("alice", "wonderland");
		// Files are keyed by kind and name. The SCRIPT file with the same name stays separate, and
		// storing the TEMPLATE letter a second time replaces its content.
		alice.storeSystemFile(TEMPLATE, "letter.dotx", stream("Dear"));
		alice.storeSystemFile(TEMPLATE, "invoice.xml", stream("<invoice/>"));
		alice.storeSystemFile(SCRIPT, "letter.dotx", stream("print"));
		alice.storeSystemFile(TEMPLATE, "letter.dotx", stream("Dear Sir"));
		// Names come back sorted. A null filter lists all of them, .xml keeps the matching names,
		// and a kind with no files gives an empty list.
		assertEquals(List.of("invoice.xml", "letter.dotx"), alice.getSystemFiles(TEMPLATE, null));
		assertEquals(List.of("invoice.xml"), alice.getSystemFiles(TEMPLATE, ".xml"));
		assertEquals(List.of(), alice.getSystemFiles(CONFIGURATION, ""));
		assertEquals("Dear Sir", text(alice.loadSystemFile(TEMPLATE, "letter.dotx")));
		// Another user reads the same SCRIPT file, so system files are not kept per user.
		assertEquals("print", text(StandIn.logon("bob", "builder").loadSystemFile(SCRIPT, "letter.dotx")));
		// The name exists only under other kinds, so loading it as CONFIGURATION fails.
		assertThrows(SaSystemException.class, () -> alice.loadSystemFile(CONFIGURATION, "letter.dotx"));
	}

	@Test
	void clientEventsAreLoggedAndPasswordsChanged() throws Exception {
		final SaClassicConnector alice = StandIn.logon("alice", "wonderland");
		// Each call adds a row to CLIENT_LOG. The query joins handle, event name and remark with
		// spaces and orders by SEQ, so the rows come back in logging order.
		alice.logClientEvent("H1", ProtoEvents.VIEW, "opened");
		alice.logClientEvent("H2", ProtoEvents.PRINT, "2 copies");
		assertEquals(List.of("H1 VIEW opened", "H2 PRINT 2 copies"), alice
				.search("SELECT HDOC || ' ' || EVENT || ' ' || REMARK FROM CLIENT_LOG ORDER BY SEQ").stream()
				.map(row -> row[0].getStringValue()).collect(Collectors.toList()));
		// The password is changed on a connector with no logon, and the new password comes last.
		final SaClassicConnector connector = StandIn.connector();
		connector.changePassword("carol", "secret", "other", "s3cret");
		assertEquals("carol", StandIn.logon("carol", "s3cret").getCurrentUserName());
		// After the change, the old password no longer logs on.
		assertThrows(SaAuthenticationException.class, () -> StandIn.logon("carol", "secret"));
		// Once the password has changed, changing it again with the old password fails with the
		// generic logon message.
		assertTrue(assertThrows(SaAuthenticationException.class, () -> connector.changePassword("carol", "secret", null, "x"))
				.getMessage().contains("Wrong user name, password or tenant"));
	}

	@Test
	void currentUserInformationIsKeptPerUser() throws Exception {
		final SaClassicConnector alice = StandIn.logon("alice", "wonderland");
		// Each update sets one field only. After the avatar-only update the email is still there,
		// so fields left unset keep their values.
		final MutableUserInformation email = new MutableUserInformation();
		email.setEmail("alice@example.org");
		alice.updateCurrentUserInformation(email);
		final MutableUserInformation avatar = new MutableUserInformation();
		avatar.setAvatar(new byte[] { 1, 2 });
		alice.updateCurrentUserInformation(avatar);
		alice.setCurrentUserPresent(true);
		// describe prints name, email, presence and avatar bytes.
		assertEquals("alice alice@example.org true [1, 2]", describe(alice.getCurrentUserInfo()));
		// bob never set anything, so his email and avatar are null and he is not present; the data
		// is kept per user.
		assertEquals("bob null false null", describe(StandIn.logon("bob", "builder").getCurrentUserInfo()));
		assertThrows(SaAuthenticationException.class, () -> StandIn.connector().getCurrentUserInfo());
	}

	/**
	 * Arrays.toString prints null for a missing avatar, so users without one still produce a
	 * comparable string.
	 */
	private static String describe(SaUserInfo info) {
		return info.getName() + " " + info.getEmail() + " " + info.isPresent() + " " + Arrays.toString(info.getAvatar());
	}
}
