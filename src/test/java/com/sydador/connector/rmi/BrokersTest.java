package com.sydador.connector.rmi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydador.connector.SaClassicConnector;
import com.sydador.connector.SaClassicConnectorImpl;
import com.sydador.rmi.common.SaRMISystemCommand;

import java.rmi.registry.LocateRegistry;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import stubs.server.StandInServer;
import testsupport.StandIn;

/**
 * J3 brokers: A (brokerhost) and B (loadbalancing.servers) share the load; F, on A's port at
 * 127.0.0.2, is the failover that A's system info names.
 */
class BrokersTest {

	@Test
	void spreadsByLoadAndFailsOver() throws Exception {
		final int port = StandIn.freePort();
		final int portB = StandIn.freePort();
		final StandInServer serverA = StandInServer.start("127.0.0.1", port);
		serverA.store().failovers.add("127.0.0.2");
		StandInServer.start("127.0.0.1", portB);
		StandInServer.start("127.0.0.2", port);
		final Properties settings = new Properties();
		settings.setProperty("brokerhost", "127.0.0.1:" + port);
		settings.setProperty("loadbalancing.servers", "127.0.0.1:" + portB);
		settings.setProperty("loadbalancing.activated", "true");
		// two open sessions leave 48 of 50 threads free: overloaded
		settings.setProperty("loadbalancing.threshold", "49");
		settings.setProperty("heartbeat.period", "100");

		// the first two connectors go to A and B in turn
		final SaClassicConnector alice = new SaClassicConnectorImpl(settings);
		final SaClassicConnector bob = new SaClassicConnectorImpl(settings);
		final List<SaRMIServerInfo> infos = SaRMIConnectionHandler.getInstance().getServerInfos();
		final SaRMIServerInfo a = infos.get(0);
		final SaRMIServerInfo b = infos.get(1);
		alice.logon("alice", "wonderland", 1, null);
		assertEquals(49, free("127.0.0.1", port));
		assertEquals(50, free("127.0.0.1", portB));
		await(() -> a.getSystemInfo().getSemaphoreCount() == 49);
		// the turn starts again at the least loaded server
		new SaClassicConnectorImpl(settings).logon("carol", "secret", 1, null);
		assertEquals(49, free("127.0.0.1", portB));

		// overloaded servers are left aside while another runs, and used when none runs
		bob.logon("bob", "builder", 1, null);
		await(() -> b.getState() == SaRMIServerInfo.ServerState.OVERLOAD);
		new SaClassicConnectorImpl(settings).logon("bob", "builder", 1, null);
		assertEquals(48, free("127.0.0.1", port));
		await(() -> a.getState() == SaRMIServerInfo.ServerState.OVERLOAD);
		new SaClassicConnectorImpl(settings).logon("bob", "builder", 1, null);
		assertEquals(95, free("127.0.0.1", port) + free("127.0.0.1", portB));

		// A stops: alice logs on again at its failover; the heartbeat finds A again when it is back
		serverA.stop();
		assertTrue(alice.isAlive());
		assertEquals("alice", alice.getCurrentUserName());
		assertEquals(49, free("127.0.0.2", port));
		assertEquals(SaRMIServerInfo.ServerState.STOPPED, a.getState());
		StandInServer.start("127.0.0.1", port);
		await(() -> a.getState() == SaRMIServerInfo.ServerState.RUNNING);
		new SaClassicConnectorImpl(settings).logon("carol", "secret", 1, null);
		assertEquals(49, free("127.0.0.1", port));
	}

	private static int free(String host, int port) throws Exception {
		return ((SaRMISystemCommand) LocateRegistry.getRegistry(host, port).lookup("SaRMISystem")).getSystemInfo()
				.getSemaphoreCount();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		final long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(20);
		}
	}
}
