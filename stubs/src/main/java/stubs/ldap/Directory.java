/*
 * Stands in for an LDAP directory: UnboundID's in-memory directory on 127.0.0.1 (a free port), base
 * dc=example,dc=com, holding the entries and passwords of directory.ldif.
 */
package stubs.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.InMemorySASLBindHandler;
import com.unboundid.ldif.LDIFReader;

import java.net.InetAddress;

public final class Directory {

	private Directory() {
	}

	/**
	 * Starts the directory; the handlers serve SASL binds (the simple bind is always served).
	 */
	public static InMemoryDirectoryServer start(InMemorySASLBindHandler... handlers) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		for (InMemorySASLBindHandler handler : handlers) {
			config.addSASLBindHandler(handler);
		}
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, new LDIFReader(Directory.class.getResourceAsStream("directory.ldif")));
		server.startListening();
		return server;
	}
}
