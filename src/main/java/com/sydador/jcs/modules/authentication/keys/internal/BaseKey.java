package com.sydador.jcs.modules.authentication.keys.internal;

import com.sydador.connector.authentication.Credentials;
import com.sydador.connector.authentication.LicenseType;

import java.util.Objects;

/**
 * Base of the logon keys: the user, the licence type and the tenant to log on with. Keys are
 * equal only when they are of the same class.
 */
public abstract class BaseKey implements Credentials {

	private static final long serialVersionUID = 1L;

	protected final String username;

	protected final LicenseType license;

	protected final String tenant;

	protected BaseKey(String username, LicenseType license, String tenant) {
		this.username = username;
		this.license = license;
		this.tenant = tenant;
	}

	protected BaseKey(String username, int license, String tenant) {
		this(username, LicenseType.from(license), tenant);
	}

	public String getUsername() {
		return username;
	}

	public LicenseType getLicense() {
		return license;
	}

	public String getTenant() {
		return tenant;
	}

	@Override
	public int hashCode() {
		return Objects.hash(username, license, tenant);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		BaseKey other = (BaseKey) obj;
		return Objects.equals(username, other.username) && Objects.equals(license, other.license) && Objects.equals(tenant, other.tenant);
	}
}
