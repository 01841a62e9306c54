/*
 * Configures two loopback addresses on ports that StandIn.freePort reports free, with no server
 * started on either. The connector is still built without error, and the failure appears only at
 * the first logon, with a message starting "Missing connection".
 */
package com.sydador.connector.rmi;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydador.connector.SaClassicConnector;
import com.sydador.connector.SaClassicConnectorImpl;
import com.sydador.exception.SaSystemException;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import testsupport.StandIn;

/**
 * J3 with none of the configured brokers running.
 */
class BrokersNoServerTest {

	@Test
	void failsOnTheFirstCallWhenNoServerRuns() throws Exception {
		final Properties settings = new Properties();
		settings.setProperty("loadbalancing.servers", "127.0.0.1:" + StandIn.freePort() + ",127.0.0.2:"
				+ StandIn.freePort());
		final SaClassicConnector connector = new SaClassicConnectorImpl(settings);
		final SaSystemException missing = assertThrows(SaSystemException.class,
				() -> connector.logon("alice", "wonderland", 1, null));
		// The message is passed as the failure text, so an unexpected error shows in the report.
		assertTrue(missing.getMessage().startsWith("Missing connection"), missing.getMessage());
	}
}
