/*
 * Logs on with NTLM credentials, both through NtlmKey and through the logon overload that takes
 * NtlmPasswordAuthentication directly. A wrong password is refused. The samba server started by
 * the script must be running.
 */
package com.sydador.connector.authentication.keys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sydador.connector.SaClassicConnector;
import com.sydador.exception.SaAuthenticationException;

import jcifs.smb.NtlmPasswordAuthentication;

import org.junit.jupiter.api.Test;

import testsupport.StandIn;

/**
 * J31: NtlmKey's provider checks the user against samba (started by stubs/samba/start-samba.sh).
 */
class NtlmKeyTest {

	static {
		// jcifs finds hosts through DNS only, so it sends no broadcasts
		System.setProperty("jcifs.resolveOrder", "DNS");
	}

	@Test
	void logsOnWithTheSambaPassword() throws Exception {
		final SaClassicConnector byKey = StandIn.connector();
		// With no domain, only the user name and password are checked.
		byKey.logon(new NtlmKey(new NtlmPasswordAuthentication(null, "dave", "ntlm-secret"), 1, null));
		assertEquals("dave", byKey.getCurrentUserName());
		final SaClassicConnector deprecated = StandIn.connector();
		// This overload takes a third argument, here "sydador", and logs on as the same user.
		deprecated.logon(new NtlmPasswordAuthentication(null, "dave", "ntlm-secret"), 1, "sydador");
		assertEquals("dave", deprecated.getCurrentUserName());

		// A wrong password fails authentication.
		assertThrows(SaAuthenticationException.class,
				() -> StandIn.connector().logon(new NtlmPasswordAuthentication(null, "dave", "wrong"), 1, null));
	}
}
