package com.sydador.connector.authentication.keys;

import com.sydador.connector.authentication.Credentials;
import com.sydador.connector.authentication.LicenseType;
import com.sydador.connector.authentication.Session;
import com.sydador.jcs.modules.authentication.api.internal.AuthenticationService;
import com.sydador.jcs.modules.authentication.api.internal.LoginProvider;
import com.sydador.jcs.modules.authentication.keys.internal.SecretBasedKey;

import java.rmi.RemoteException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Contains username and password information for a given server to connect with a login clients.
 */
public class UsernamePasswordKey extends SecretBasedKey {

	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = -924167826381850528L;

	/**
	 * The class needs to be registered over {@link LoginProvider}.
	 */
	static {
		LoginProvider.LoginProviders.register(UsernamePasswordKey.class, new UsernamePasswordProvider());
	}

	/**
	 * Creates a new key.
	 * 
	 * @param username
	 * @param password
	 * @param licenseType
	 * @param tenant
	 */
	public UsernamePasswordKey(final String username, final String password, final LicenseType licenseType, final String tenant) {
		super(username, password, licenseType, tenant);
	}

	/**
	 * Creates a new key.
	 * @param username
	 * @param password
	 * @param license
	 * @param tenant
	 */
	public UsernamePasswordKey(final String username, final String password, final int license, final String tenant) {
		this(username, password, LicenseType.from(license), tenant);
	}

	public String getPassword() {
		return this.secret;
	}

	public void setPassword(String password) {
		this.secret = password;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.jcs.modules.authentication.keys.internal.SecretBasedKey#toString()
	 */
	@Override
	public String toString() {
		return "UsernamePasswordKey [password=not logged, username=" + username + ", license=" + license + ", tenant=" + tenant + "]";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.jcs.modules.authentication.keys.internal.SecretBasedKey#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + getClass().hashCode();
		return result;
	}

	/**
	 * Provider for login over a given {@link UsernamePasswordKey}.
	 */
	public static class UsernamePasswordProvider implements LoginProvider {

		private static final Logger LOGGER = Logger.getLogger(UsernamePasswordProvider.class.getName());

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.sydador.jcs.modules.authentication.api.internal.LoginProvider#login(com.sydador.connector.authentication.Credentials, java.util.Map,
		 * com.sydador.jcs.modules.authentication.api.internal.AuthenticationService)
		 */
		@Override
		public Session login(final Credentials credentials, final Map<String, String> configuration, final AuthenticationService service)
				throws RemoteException {
			final UsernamePasswordKey key = (UsernamePasswordKey) credentials;
			final String username = key.username;
			final String password = key.secret;
			final LicenseType license = key.license;
			final String mandant = key.tenant;
			final Session session = service.login(username, password, license, mandant);
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Created session for user '" + key.getUsername() + "'.");
			}
			return session;
		}

	}
}
