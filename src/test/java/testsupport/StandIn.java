package testsupport;

import com.sydador.bean.ContentStream;
import com.sydador.connector.SaClassicConnector;
import com.sydador.connector.SaClassicConnectorImpl;
import com.sydador.intf.SaPropertyValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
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

	/** A stream of the text's UTF-8 bytes. */
	public static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	/** A content element of the text under the file name. */
	public static ContentStream content(String name, String text) {
		return new ContentStream(stream(text), name);
	}

	/** A content element of the bytes under the file name. */
	public static ContentStream content(String name, byte[] content) {
		return new ContentStream(new ByteArrayInputStream(content), name);
	}

	/** The UTF-8 text of a stream, which is closed. */
	public static String text(InputStream in) throws IOException {
		try (in) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The value of the named field, as text; null when there is none. */
	public static String value(SaPropertyValue[] values, String name) {
		for (SaPropertyValue value : values) {
			if (value.getName().equals(name)) {
				return value.getStringValue();
			}
		}
		return null;
	}

	/** The SYSROWID of a revision, which a caller finds in its version metadata. */
	public static String sysRowId(SaClassicConnector connector, String hdoc) throws Exception {
		return value(connector.readVersionMetadata(hdoc).getValues(), "SYSROWID");
	}
}
