package com.sydador.jcs.modules.authentication.keys.internal;

import com.sydador.connector.authentication.LicenseType;

import java.util.Objects;

/**
 * A key that carries a secret (a password or a token) besides the user.
 */
public abstract class SecretBasedKey extends BaseKey {

	private static final long serialVersionUID = 1L;

	protected String secret;

	protected SecretBasedKey(String username, String secret, LicenseType license, String tenant) {
		super(username, license, tenant);
		this.secret = secret;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + Objects.hashCode(secret);
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && Objects.equals(secret, ((SecretBasedKey) obj).secret);
	}
}
