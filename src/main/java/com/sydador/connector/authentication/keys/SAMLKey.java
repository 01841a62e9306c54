package com.sydador.connector.authentication.keys;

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
 * SAMLKey that can be used for single sign on with SAML.
 */
public class SAMLKey extends BaseKey {

    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 7886780471836463139L;

    /**
     * Type.
     */
    public static final String TYPE = "SAML";

    /**
     * The class needs to be registered over {@link LoginProvider}.
     */
    static {
        LoginProvider.LoginProviders.register(SAMLKey.class, new SAMLProvider());
    }

    /**
     * Creates a new key.
     * 
     * @param username
     * @param licenseType
     * @param tenant
     */
    public SAMLKey(final String username, final LicenseType licenseType, final String tenant) {
        super(username, licenseType, tenant);
    }

    /**
     * Creates a new key.
     * 
     * @param username
     * @param license
     * @param mandant
     */
    public SAMLKey(final String username, final int license, final String mandant) {
        this(username, LicenseType.from(license), mandant);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sydador.jcs.modules.authentication.keys.internal.BaseKey#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + getClass().hashCode();
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "SAMLKey [username=" + username + ", license=" + license + ", tenant=" + tenant + "]";
    }

    /**
     * Provider for login over a given {@link SAMLKey}.
     */
    public static class SAMLProvider implements LoginProvider {

        private static final Logger LOGGER = Logger.getLogger(SAMLProvider.class.getName());

        /*
         * (non-Javadoc)
         * 
         * @see com.sydador.jcs.modules.authentication.api.internal.LoginProvider#login(com.sydador.connector.authentication.Credentials, java.util.Map,
         * com.sydador.jcs.modules.authentication.api.internal.AuthenticationService)
         */
        @Override
        public Session login(final Credentials credentials, final Map<String, String> configuration, final AuthenticationService service)
                throws RemoteException {

            final boolean active = SaJMXConfiguration.getInstance().getBooleanProperty(SaJMXConstants.ConfigKey.RMI_BASIC, "sso.SAML.active", false);

            /*
             * Checks if the sydador config allows single sign on with SAML.
             */
            if (!active) {
                throw LOGGER.logThrow(new SaRMIAuthenticationException(ExceptionFormatter.format("single sing on with SAML is not activated.")));
            }

            /*
             * Cast the credentials to the correct class.
             */
            final SAMLKey key = (SAMLKey) credentials;

            /*
             * Remove the prefix of the username.
             */
            final String username = key.username.substring(4);

            /*
             * Creates a new session.
             */
            final Session session = service.login(username, key.license, key.tenant, AuthenticationLevel.SIMPLE);

            /*
             * Logs about the successfully login process.
             */
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Created session for user '" + username + "'.");
            }

            return session;
        }
    }
}
