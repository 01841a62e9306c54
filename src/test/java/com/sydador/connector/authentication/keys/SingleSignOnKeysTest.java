/*
 * Each test first shows that its key is refused while the RMI_BASIC switch is off. It then turns
 * the switch on and checks which user name each key logs on as, plus the keys that are still
 * refused. switchOn must run before the successful logons, because they depend on the switch it
 * sets.
 */
package com.sydador.connector.authentication.keys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sydador.config.SaJMXConfiguration;
import com.sydador.config.SaJMXConstants.ConfigKey;
import com.sydador.connector.SaClassicConnector;
import com.sydador.connector.authentication.Credentials;
import com.sydador.exception.SaAuthenticationException;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import testsupport.StandIn;

/**
 * J32: the OpenID, SAML and Siteminder keys, each refused while its RMI_BASIC switch is off.
 */
class SingleSignOnKeysTest {

	@Test
	void openId() throws Exception {
		switchOn("sso.opendId.active", new OpenIdKey("alice", 1, null));
		assertEquals("alice", logon(new OpenIdKey("alice", 1, null)));
		// A different third argument does not change the user the key logs on as.
		assertEquals("carol", logon(new OpenIdKey("carol", 1, "other")));
		// An empty id is refused.
		assertRefused(new OpenIdKey("", 1, null));
	}

	@Test
	void saml() throws Exception {
		switchOn("sso.SAML.active", new SAMLKey("idp:bob", 1, null));
		assertEquals("bob", logon(new SAMLKey("idp:bob", 1, null)));
		// The part before the colon is ignored; the user is taken from after it.
		assertEquals("alice", logon(new SAMLKey("xyz:alice", 1, "sydador")));
		// A user who does not exist is refused.
		assertRefused(new SAMLKey("idp:nobody", 1, null));
	}

	@Test
	void siteminder() throws Exception {
		switchOn("sso.Siteminder.active", new SiteminderKey("siteminder\\alice", 1, null));
		assertEquals("alice", logon(new SiteminderKey("siteminder\\alice", 1, null)));
		// The domain prefix is matched regardless of case.
		assertEquals("bob", logon(new SiteminderKey("SiteMinder\\bob", 1, null)));
		// Refused: an empty user, a forward slash instead of a backslash, and a different domain.
		assertRefused(new SiteminderKey("siteminder\\", 1, null));
		assertRefused(new SiteminderKey("siteminder/alice", 1, null));
		assertRefused(new SiteminderKey("otherdomain\\alice", 1, null));
	}

	/** Checks that the key is refused while the switch is off (as the stand-in's settings have it), then turns it on. */
	private static void switchOn(String key, Credentials refused) throws Exception {
		// Checked before the switch is set, while it is still off.
		assertRefused(refused);
		final Properties rmiBasic = new Properties();
		rmiBasic.setProperty(key, "true");
		SaJMXConfiguration.getInstance().setProperties(ConfigKey.RMI_BASIC, rmiBasic);
	}

	private static String logon(Credentials key) throws Exception {
		// A new connector for each key, so each logon starts unauthenticated.
		final SaClassicConnector connector = StandIn.connector();
		connector.logon(key);
		return connector.getCurrentUserName();
	}

	private static void assertRefused(Credentials key) {
		assertThrows(SaAuthenticationException.class, () -> StandIn.connector().logon(key));
	}
}
