/*
 * Logs on through WaffleKey with a WindowsPrincipal built from the stub WindowsIdentity. The user
 * is taken from the SID and not from the Windows account name. SIDs that name no user, or that do
 * not fit the domain prefix, are refused.
 */
package com.sydador.connector.authentication.keys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sydador.connector.SaClassicConnector;
import com.sydador.exception.SaAuthenticationException;

import org.junit.jupiter.api.Test;

import stubs.waffle.WindowsIdentity;
import testsupport.StandIn;
import waffle.servlet.WindowsPrincipal;

/**
 * J33: WaffleKey with the SID check (on by default): the server's user tables name the user of the SID.
 */
class WaffleKeyTest {

	/**
	 * Domain prefix; each case appends its own relative id.
	 */
	private static final String DOMAIN_SID = "S-1-5-21-3623811015-3361044348-30300820-";

	@Test
	void logsOnTheUserOfTheSid() throws Exception {
		// The account name plays no part: the SID ending 1013 gives alice.
		assertEquals("alice", logon("CORP\\awonder", DOMAIN_SID + "1013"));
		// The SID wins over the name: the account named alice with SID 1014 logs on as bob.
		assertEquals("bob", logon("CORP\\alice", DOMAIN_SID + "1014"));
		// A SID with no matching user is refused.
		assertThrows(SaAuthenticationException.class, () -> logon("CORP\\mallory", DOMAIN_SID + "1015"));
		// A SID outside the domain prefix is refused.
		assertThrows(SaAuthenticationException.class, () -> logon("CORP\\alice", "S-2-5-21-1013"));
	}

	private static String logon(String name, String sid) throws Exception {
		final SaClassicConnector connector = StandIn.connector();
		// The key is built with a principal around the stub identity, plus the arguments 1 and
		// null.
		connector.logon(new WaffleKey(new WindowsPrincipal(new WindowsIdentity(name, sid)), 1, null));
		return connector.getCurrentUserName();
	}
}
