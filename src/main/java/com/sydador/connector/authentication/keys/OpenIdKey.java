package com.sydador.connector.authentication.keys;

import com.google.common.base.Strings;
import com.sydador.common.lang.format.ExceptionFormatter;
import com.sydador.common.logging.Logger;
import com.sydador.config.SaJMXConfiguration;
import com.sydador.config.SaJMXConstants;
import com.sydador.connector.authentication.Credentials;
import com.sydador.connector.authentication.LicenseType;
import com.sydador.connector.authentication.Session;
import com.sydador.jcs.modules.authentication.api.internal.AuthenticationLevel;
import com.sydador.jcs.modules.authentication.api.internal.AuthenticationService;
import com.sydador.jcs.modules.authentication.api.internal.LoginProvider;
import com.sydador.jcs.modules.authentication.keys.internal.BaseKey;
import com.sydador.rmi.serverexception.SaRMIAuthenticationException;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * OpenIdKey that can be used for single sign on with OpenId.
 */
public class OpenIdKey extends BaseKey {

	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = -1926061205127463553L;

	/**
	 * Type.
	 */
	public static final String TYPE = "opendId";

	/**
	 * The class needs to be registered over {@link LoginProvider}.
	 */
	static {
	    LoginProvider.LoginProviders.register(OpenIdKey.class, new OpenIdProvider());
	}

	/**
	 * Creates a new key.
	 * 
	 * @param username
	 *            the identifier information.
	 * @param licenseType
	 *            used license type.
	 * @param tenant
	 *            the tenant.
	 */
	public OpenIdKey(final String username, final LicenseType licenseType, final String tenant) {
	    super(username, licenseType, tenant);
	}

	/**
	 * Creates a new key.
	 * 
	 * @param username
	 *            the identifier information.
	 * @param license
	 *            the license to use.
	 * @param tenant
	 *            the tenant to use.
	 */
	public OpenIdKey(final String username, final int license, final String tenant) {
	    super(username, license, tenant);
	}

	/**
	 * <p>
	 * Provider for login over a given {@link OpenIdKey}.
	 * </p>
	 */
	public static class OpenIdProvider implements LoginProvider {

		/**
		 * Logger.
		 */
		private static final Logger LOGGER = Logger.getLogger(OpenIdProvider.class);

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.sydador.jcs.modules.authentication.api.internal.LoginProvider#login(com.sydador.connector.authentication.Credentials, java.util.Map,
		 * com.sydador.jcs.modules.authentication.api.internal.AuthenticationService)
		 */
		@Override
		public Session login(Credentials credentials, Map<String, String> configuration, AuthenticationService service) throws RemoteException {
			final boolean active = SaJMXConfiguration.getInstance().getBooleanProperty(SaJMXConstants.ConfigKey.RMI_BASIC, "sso.opendId.active", false);

			/*
			 * Checks if the sydador config allows single sign on with opendId.
			 */
			if (!active) {
				throw LOGGER.logThrow(new SaRMIAuthenticationException(ExceptionFormatter.format("single sing on with opendId is not activated.")));
			}

			/*
			 * Cast the credentials to the correct class.
			 */
			final OpenIdKey key = (OpenIdKey) credentials;

			/*
			 * Checks the username, if it's not null or empty.
			 */
			if (Strings.isNullOrEmpty(key.username)) {
				throw LOGGER.logThrow(new SaRMIAuthenticationException(ExceptionFormatter.format("Username is null or empty.", "key", key)));
			}

			/*
			 * Creates a new session.
			 */
			Session session = service.login(key.username, key.license, key.tenant, AuthenticationLevel.FULL);

			/*
			 * Logs about the successfully login process.
			 */
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Created session for user '" + key.username + "'.");
			}

			return session;
		}

	}
}
