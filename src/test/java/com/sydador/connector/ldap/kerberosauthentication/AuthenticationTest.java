/*
 * Runs Authentication's main class in a child JVM inside a temporary directory, feeds it a user
 * name and password on standard input, and checks its exit code and combined output. The
 * class-wide setup starts a Kerberos KDC holding one principal, a directory that accepts GSSAPI
 * binds using the KDC's keytab, and a plain directory without that handler. Beside a copy of
 * jaas.config it writes a properties file naming each directory's port. Each test picks a password
 * and a properties file to steer the child into success, a failed login or a refused bind.
 */
package com.sydador.connector.ldap.kerberosauthentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import stubs.kerberos.Kdc;
import stubs.ldap.Directory;
import stubs.ldap.GssapiBindHandler;

/**
 * J36: the program run as its own process, in a directory holding the shipped jaas.config, against the stand-in
 * KDC and a directory that serves GSSAPI binds.
 */
@Timeout(120)
class AuthenticationTest {

	@TempDir
	static Path dir;

	private static Kdc kdc;

	private static InMemoryDirectoryServer directory;

	/** A directory that serves no GSSAPI binds. */
	private static InMemoryDirectoryServer plain;

	@BeforeAll
	static void start() throws Exception {
		kdc = new Kdc(dir.toFile(), "alice", "alice-secret");
		// The bind handler needs the service principal and the keytab the KDC produced, so the KDC
		// must be created first.
		directory = Directory.start(new GssapiBindHandler(Kdc.SERVICE, kdc.keytab));
		// The child runs with dir as its working directory, which is where it finds this copied
		// jaas.config.
		Files.copy(AuthenticationTest.class.getResourceAsStream("/jaas.config"), dir.resolve("jaas.config"));
		Files.writeString(dir.resolve("ldap.properties"), "ldap_provider_url=ldap://127.0.0.1:" + directory.getListenPort() + "\n");
		plain = Directory.start();
		Files.writeString(dir.resolve("plain.properties"), "ldap_provider_url=ldap://127.0.0.1:" + plain.getListenPort() + "\n");
	}

	@AfterAll
	static void stop() throws Exception {
		directory.shutDown(true);
		plain.shutDown(true);
		kdc.stop();
	}

	@Test
	void rightPasswordBindsWithGssapi() throws Exception {
		Process process = run("alice-secret", "ldap.properties");
		String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The output is read to the end before waitFor, so the child cannot stall on a full pipe;
		// the log doubles as the failure message.
		assertEquals(0, process.waitFor(), log);
		assertTrue(log.contains("Authenticated via GSS-API"), log);
		assertFalse(log.contains("Authentication attempt failed"), log);
	}

	@Test
	void wrongPasswordEndsTheProgram() throws Exception {
		Process process = run("bob-secret", "ldap.properties");
		String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertNotEquals(0, process.waitFor(), log);
		assertFalse(log.contains("Authenticated via GSS-API"), log);
	}

	@Test
	void refusedBindEndsTheProgram() throws Exception {
		// The password is right but the plain directory has no GSSAPI handler, so the bind is
		// refused and the log must report the failed attempt.
		Process process = run("alice-secret", "plain.properties");
		String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertNotEquals(0, process.waitFor(), log);
		assertTrue(log.contains("Authentication attempt failed"), log);
	}

	private static Process run(String password, String properties) throws Exception {
		// The child uses this JVM's java binary and class path, the KDC's krb5 config and a test
		// log4j file; stderr is merged into stdout so one stream holds the whole log.
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"),
				"-Djava.security.krb5.conf=" + kdc.krb5Conf,
				"-Dlog4j.configuration=stubs/kerberos/log4j.properties",
				Authentication.class.getName(), properties)
				.directory(dir.toFile()).redirectErrorStream(true).start();
		// Closing the stream after writing sends end of input, so the child never waits for more
		// lines.
		try (OutputStream in = process.getOutputStream()) {
			in.write(("alice\n" + password + "\n").getBytes(StandardCharsets.UTF_8));
		}
		return process;
	}
}
