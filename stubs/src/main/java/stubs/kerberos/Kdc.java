/*
 * Stands in for a Kerberos KDC: Kerby's SimpleKdcServer on 127.0.0.1 (a free TCP port), realm EXAMPLE.COM, with
 * a user principal and the LDAP service principal ldap/127.0.0.1, whose keys go to a keytab.
 */
package stubs.kerberos;

import java.io.File;
import java.nio.file.Files;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;

public class Kdc {

	/**
	 * The service principal the JDK's GSSAPI client asks for given ldap://127.0.0.1:port.
	 */
	public static final String SERVICE = "ldap/127.0.0.1";

	private final SimpleKdcServer server = new SimpleKdcServer();

	public final File krb5Conf;

	public final File keytab;

	public Kdc(File dir, String user, String password) throws Exception {
		server.setWorkDir(dir);
		server.setKdcHost("127.0.0.1");
		server.setAllowUdp(false);
		server.init();
		// init() writes this krb5.conf, naming "localhost", and sets java.security.krb5.conf to it; name the address
		krb5Conf = new File(dir, "krb5.conf");
		Files.writeString(krb5Conf.toPath(), "[libdefaults]\n default_realm = EXAMPLE.COM\n udp_preference_limit = 1\n[realms]\n EXAMPLE.COM = {\n  kdc = 127.0.0.1:" + server.getKdcSetting().getKdcTcpPort() + "\n }\n");
		server.start();
		server.createPrincipal(user, password);
		server.createPrincipal(SERVICE);
		keytab = new File(dir, "ldap.keytab");
		server.exportPrincipal(SERVICE, keytab);
	}

	public void stop() throws Exception {
		server.stop();
	}
}
