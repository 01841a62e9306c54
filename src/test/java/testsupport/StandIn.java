package testsupport;

import com.sydador.connector.SaClassicConnector;
import com.sydador.connector.SaClassicConnectorImpl;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

import stubs.server.StandInServer;

/**
 * Starts the stand-in server once per test JVM (each test class runs in a JVM of its own) and
 * creates connectors to it as a caller does.
 */
public final class StandIn {

	private static StandInServer server;
	private static int port;

	private StandIn() {
	}

	/** The running stand-in server, started on a free port at the first call. */
	public static synchronized StandInServer server() throws Exception {
		if (server == null) {
			port = freePort();
			server = StandInServer.start(port);
		}
		return server;
	}

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The connector settings that point at the stand-in server. */
	public static Properties settings() throws Exception {
		server();
		final Properties settings = new Properties();
		settings.setProperty("brokerhost", "127.0.0.1:" + port);
		return settings;
	}

	/** A new connector, not logged on. */
	public static SaClassicConnector connector() throws Exception {
		return new SaClassicConnectorImpl(settings());
	}

	/** A new connector, logged on as the user (a user of stubs' users.properties). */
	public static SaClassicConnector logon(String user, String password) throws Exception {
		final SaClassicConnector connector = connector();
		connector.logon(user, password, 1, null);
		return connector;
	}
}
