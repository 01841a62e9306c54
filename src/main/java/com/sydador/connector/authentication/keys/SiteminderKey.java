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
 * SiteminderKey that can be used for single sign on with Siteminder.
 */
public class SiteminderKey extends BaseKey {

    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 7886780471836463139L;

    /**
     * Type.
     */
    public static final String TYPE = "Siteminder";

    /**
     * The class needs to be registered over {@link LoginProvider}.
     */
    static {
        LoginProvider.LoginProviders.register(SiteminderKey.class, new SiteminderProvider());
    }

    /**
     * Creates a new key.
     * 
     * @param username
     * @param licenseType
     * @param tenant
     */
    public SiteminderKey(final String username, final LicenseType licenseType, final String tenant) {
        super(username, licenseType, tenant);
    }

    /**
     * Creates a new key.
     * 
     * @param username
     * @param license
     * @param tenant
     */
    public SiteminderKey(final String username, final int license, final String tenant) {
        this(username, LicenseType.from(license), tenant);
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
        return "SiteminderKey [username=" + username + ", license=" + license + ", tenant=" + tenant + "]";
    }

    /**
     * {@link LoginProvider} for siteminder authentication.
     */
    public static class SiteminderProvider implements LoginProvider {

        /**
         * The Logger.
         */
        private static final Logger LOGGER = Logger.getLogger(SiteminderProvider.class.getName());

        /*
         * (non-Javadoc)
         * 
         * @see com.sydador.jcs.modules.authentication.api.internal.LoginProvider#login(com.sydador.connector.authentication.Credentials, java.util.Map,
         * com.sydador.jcs.modules.authentication.api.internal.AuthenticationService)
         */
        @Override
        public Session login(Credentials credentials, Map<String, String> configuration, AuthenticationService service) throws RemoteException {
            final boolean active = SaJMXConfiguration.getInstance().getBooleanProperty(SaJMXConstants.ConfigKey.RMI_BASIC, "sso.Siteminder.active", false);

            /*
             * Checks if the sydador config allows single sign on with Siteminder.
             */
            if (!active) {
                throw LOGGER.logThrow(new SaRMIAuthenticationException(
                        ExceptionFormatter.format("single sing on with Siteminder is not activated.")));
            }

            /*
             * Cast the credentials to the correct class.
             */
            final SiteminderKey key = (SiteminderKey) credentials;

            /*
             * Get the username from the key.
             */
            final String name = key.username;

            /*
             * Check if the username is at least 12 symbols long.
             */
            if (name == null || name.length() < 12) {
                throw LOGGER.logThrow(new SaRMIAuthenticationException(ExceptionFormatter.format("Username has the wrong size.", "size",
                        (name == null ? 0 : (name.length())))));
            }

            /*
             * Check if the user name has the backslash after the domain.
             */
            if (name.charAt(10) != '\\') {
                throw LOGGER.logThrow(new SaRMIAuthenticationException(ExceptionFormatter.format("Username doesn't contain the right domain.")));
            }

            /*
             * Check the domain of the user.
             */
            final String domain = name.substring(0, 10);

            /*
             * Checks the domain, if it isn't "siteminder".
             */
            if (!"siteminder".equalsIgnoreCase(domain)) {
                throw LOGGER.logThrow(new SaRMIAuthenticationException(ExceptionFormatter.format("Username doesn't contains the right domain.",
                        "domain", domain)));
            }

            /*
             * Remove the domain prefix from the username.
             */
            final String username = name.substring(11);

            /*
             * Creates a new session.
             */
            Session session = service.login(username, key.license, key.tenant, AuthenticationLevel.FULL);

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
