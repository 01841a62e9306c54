/*
 * Makes a self-signed PKCS12 key with keytool and points the JVM-wide SSL key and trust store
 * properties at it. It then starts the test server with SSL socket factories bound to 127.0.0.1.
 * The connector, given only that address, logs on, stays alive and reports its first server info
 * as using SSL.
 */
package com.sydador.connector.rmi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydador.connector.SaClassicConnector;
import com.sydador.connector.SaClassicConnectorImpl;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Path;
import java.rmi.server.RMIServerSocketFactory;
import java.util.Properties;

import javax.net.ssl.SSLServerSocketFactory;
import javax.rmi.ssl.SslRMIClientSocketFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.server.StandInServer;
import testsupport.StandIn;

/**
 * J3 SSL: with javax.net.ssl.keyStore set the connector reaches a stand-in that speaks SSL only.
 */
class BrokersSslTest {

	@Test
	void connectsOverSsl(@TempDir Path dir) throws Exception {
		final String store = dir.resolve("standin.p12").toString();
		// The same store later serves as the trust store, so the client trusts exactly this
		// generated key.
		final Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
				+ File.separator + "keytool", "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-dname",
				"CN=127.0.0.1", "-validity", "1", "-storetype", "PKCS12", "-keystore", store, "-storepass", "secret")
				.inheritIO().start();
		assertEquals(0, keytool.waitFor());
		// These are process-wide system properties and stay set for any later code in the same
		// JVM.
		System.setProperty("javax.net.ssl.keyStore", store);
		System.setProperty("javax.net.ssl.keyStorePassword", "secret");
		System.setProperty("javax.net.ssl.trustStore", store);
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		final int port = StandIn.freePort();
		final InetAddress address = InetAddress.getByName("127.0.0.1");
		final RMIServerSocketFactory sslSockets = p -> SSLServerSocketFactory.getDefault().createServerSocket(p, 50,
				address);
		StandInServer.start("127.0.0.1", port, new SslRMIClientSocketFactory(), sslSockets);
		final Properties settings = new Properties();
		settings.setProperty("loadbalancing.servers", "127.0.0.1:" + port);

		final SaClassicConnector connector = new SaClassicConnectorImpl(settings);
		assertTrue(connector.logon("alice", "wonderland", 1, null) > 0);
		assertTrue(connector.isAlive());
		assertTrue(SaRMIConnectionHandler.getInstance().getServerInfos().get(0).isWithSsl());
	}
}
