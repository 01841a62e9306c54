package com.sydador.config;

/**
 * Names of the sections and variants of {@link SaJMXConfiguration}.
 */
public final class SaJMXConstants {

	/** The sections of the configuration. */
	public enum ConfigKey {
		/** The connector's settings (brokers, heartbeat, render engine, ...). */
		CC_BASIC,
		/** The log4j.* settings of the connector's configuration. */
		CC_LOG4J,
		/** The server's "ApplicationServer" settings, as the connector received them. */
		BACKEND,
		/** The server side's settings (e.g. the sso.* switches of the login providers). */
		RMI_BASIC,
		/** The JVM's system properties. */
		SYSTEM
	}

	/** Where the configuration came from. */
	public enum ConfigVariant {
		/** Not configured yet. */
		NONE,
		/** The classic connector's configuration: a properties file or the Properties handed to the connector. */
		CC
	}

	private SaJMXConstants() {
	}
}
