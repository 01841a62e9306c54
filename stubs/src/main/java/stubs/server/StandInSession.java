/*
 * Part of the stand-in document server (test classpath only): the session it hands out on logon.
 */
package stubs.server;

import com.sydador.connector.authentication.LicenseType;
import com.sydador.connector.authentication.Session;

/**
 * An immutable value with the token, user name, tenant and licence type that Store.open assigns;
 * toString leaves out the licence.
 */
public final class StandInSession implements Session {

	private static final long serialVersionUID = 1L;

	private final int token;
	private final String username;
	private final String tenant;
	private final LicenseType license;

	StandInSession(int token, String username, String tenant, LicenseType license) {
		this.token = token;
		this.username = username;
		this.tenant = tenant;
		this.license = license;
	}

	@Override
	public int token() {
		return token;
	}

	@Override
	public String username() {
		return username;
	}

	@Override
	public String tenant() {
		return tenant;
	}

	@Override
	public LicenseType license() {
		return license;
	}

	@Override
	public String toString() {
		return "StandInSession[token=" + token + ", username=" + username + ", tenant=" + tenant + "]";
	}
}
