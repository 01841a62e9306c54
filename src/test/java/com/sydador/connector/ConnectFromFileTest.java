package com.sydador.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import testsupport.StandIn;

/**
 * J1: a connector configured from a properties file named by its path (the first connector of the JVM sets the
 * configuration).
 */
class ConnectFromFileTest {

	@Test
	void readsItsSettingsFromTheFile() throws Exception {
		final Path file = Files.createTempFile("sydador", ".properties");
		Files.writeString(file, "brokerhost=" + StandIn.settings().getProperty("brokerhost") + "\n");
		final SaClassicConnector connector = new SaClassicConnectorImpl(file.toString());
		connector.logon("bob", "builder", 1, null);
		assertEquals("bob", connector.getCurrentUserName());
		assertEquals("16", connector.getConfiguration("ApplicationServer").getProperty("buffersize.write"));
	}
}
