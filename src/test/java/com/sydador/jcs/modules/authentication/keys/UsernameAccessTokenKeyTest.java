/*
 * Logs on with UsernameAccessTokenKey against the server StandIn starts, expecting erin to be
 * logged on when the full token is given with no tenant or with tenant sydador, and expecting
 * SaAuthenticationException for a token prefix, an unknown tenant, or a password given as token.
 */
package com.sydador.jcs.modules.authentication.keys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sydador.connector.SaClassicConnector;
import com.sydador.exception.SaAuthenticationException;
import com.sydador.jcs.modules.authentication.api.AccessToken;

import org.junit.jupiter.api.Test;

import testsupport.StandIn;

/**
 * J34: the server accepts an access token key whose token is the one its users data holds for the user.
 */
class UsernameAccessTokenKeyTest {

	private static final String TOKEN = "7c1f3a9e-erin-access-token";

	@Test
	void logsOnWithTheUsersToken() throws Exception {
		// Each tenant gets a fresh connector, so each logon starts from a connector that is not
		// logged on.
		for (String tenant : new String[] { null, "sydador" }) {
			final SaClassicConnector connector = StandIn.connector();
			connector.logon(key("erin", TOKEN, tenant));
			assertEquals("erin", connector.getCurrentUserName());
		}
		assertRefused(key("erin", "7c1f3a9e", null));
		assertRefused(key("erin", TOKEN, "other"));
		assertRefused(key("alice", "wonderland", null));
	}

	private static UsernameAccessTokenKey key(String user, String token, String tenant) {
		// The third argument is 1, the same value StandIn.logon passes with a password.
		return new UsernameAccessTokenKey(user, new AccessToken<>(token), 1, tenant);
	}

	private static void assertRefused(UsernameAccessTokenKey key) {
		assertThrows(SaAuthenticationException.class, () -> StandIn.connector().logon(key));
	}
}
