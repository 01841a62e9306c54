/*
 * Checks what a connector can read from the server before any logon, then logon by user name and
 * password, logon by UsernamePasswordKey, and logoff. Each connector comes fresh from
 * StandIn.connector, so sessions in one test do not share state.
 */
package com.sydador.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydador.connector.authentication.Session;
import com.sydador.connector.authentication.keys.UsernamePasswordKey;
import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaSystemException;

import org.junit.jupiter.api.Test;

import testsupport.StandIn;

/**
 * J1 connect and J2 log on/off with user name and password.
 */
class ConnectTest {

	@Test
	void connectsAndReadsTheServer() throws Exception {
		final SaClassicConnector connector = StandIn.connector();
		assertEquals("1", connector.getConfiguration("ApplicationServer").getProperty("commitmode"));
		assertEquals(50, connector.getSystemInfo().getMaxThreads());
		assertTrue(connector.getSystemInfo().getFailoverInfo().getAllFailoverIP().isEmpty());
		// isAlive is false because nothing is logged on yet, even though the server answered the
		// calls above.
		assertFalse(connector.isAlive());

		assertTrue(connector.getFeatures().hasFeature("WORKFLOW"));
		assertFalse(connector.getFeatures().hasFeature("SIGNATURES"));

		// With override.rmiversion set, the next connector fails the version check on its first
		// call. Clearing the property in finally keeps it from affecting later connectors in the
		// same JVM.
		System.setProperty("override.rmiversion", "1.5.0");
		try {
			final SaClassicConnector wrongVersion = StandIn.connector();
			assertEquals("Wrong RMI version, expected:1.4.8",
					assertThrows(SaSystemException.class, () -> wrongVersion.getSystemInfo()).getMessage());
		} finally {
			System.clearProperty("override.rmiversion");
		}
	}

	@Test
	void logsOnAndOff() throws Exception {
		final SaClassicConnector alice = StandIn.connector();
		// A successful logon returns a positive value, which the assertion maps to 1.
		assertEquals(1, alice.logon("alice", "wonderland", 1, null) > 0 ? 1 : 0);
		assertEquals("alice", alice.getCurrentUserName());
		// One connector carries one session, so a second logon on it is refused.
		final SaAuthenticationException inUse = assertThrows(SaAuthenticationException.class,
				() -> alice.logon("alice", "wonderland", 1, null));
		assertEquals("connection is already in use", inUse.getMessage());

		final SaClassicConnector bob = StandIn.connector();
		// The key form returns a Session. Logging bob off ends only his connector, and alice's
		// session stays alive.
		final Session session = bob.logon(new UsernamePasswordKey("bob", "builder", 1, "sydador"));
		assertEquals("bob", session.username());
		assertTrue(bob.logoff());
		assertFalse(bob.isAlive());
		assertTrue(alice.isAlive());

		// A wrong password is refused, and any call before logon fails with the not-logged-in
		// message.
		assertThrows(SaAuthenticationException.class, () -> StandIn.connector().logon("bob", "wrong", 1, null));
		final SaAuthenticationException notLoggedOn = assertThrows(SaAuthenticationException.class,
				() -> StandIn.connector().getDefinitions());
		assertEquals("User is not logged in.", notLoggedOn.getMessage());
	}
}
