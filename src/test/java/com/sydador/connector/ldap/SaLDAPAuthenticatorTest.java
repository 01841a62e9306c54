/*
 * Runs simple LDAP binds through SaLDAPAuthenticator against an in-memory directory started once
 * for the class. The authenticator is built from Properties holding only the provider URL, pointed
 * at that server's listen port. A right password yields a DirContext that can read entries, and a
 * wrong one raises SaSystemException.
 */
package com.sydador.connector.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sydador.exception.SaSystemException;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.util.Properties;

import javax.naming.directory.DirContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.ldap.Directory;

/**
 * J35: simple binds (with the ConnectionControl) against the stand-in directory.
 */
class SaLDAPAuthenticatorTest {

	private static InMemoryDirectoryServer directory;

	private static SaLDAPAuthenticator authenticator;

	@BeforeAll
	static void start() throws Exception {
		directory = Directory.start();
		Properties props = new Properties();
		// The port is only known once the server has started, so this URL must be built after
		// Directory.start.
		props.setProperty("ldap_provider_url", "ldap://127.0.0.1:" + directory.getListenPort());
		authenticator = SaLDAPAuthenticator.getInstance(props);
	}

	@AfterAll
	static void stop() {
		// Passing true also closes client connections still open, such as the second context,
		// which is never closed.
		directory.shutDown(true);
	}

	@Test
	void rightPasswordAuthenticates() throws Exception {
		DirContext alice = authenticator.authenticate("cn=alice,ou=people,dc=example,dc=com", "alice-secret".toCharArray());
		assertEquals("Liddell", alice.getAttributes("cn=alice,ou=people,dc=example,dc=com").get("sn").get());
		alice.close();
		assertNotNull(authenticator.authenticate("cn=bob,ou=people,dc=example,dc=com", "bob-secret".toCharArray()));
	}

	@Test
	void wrongPasswordIsRefused() {
		assertThrows(SaSystemException.class, () -> authenticator.authenticate("cn=alice,ou=people,dc=example,dc=com", "bob-secret".toCharArray()));
	}
}
