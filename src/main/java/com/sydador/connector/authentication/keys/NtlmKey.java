/*
 * Defines a credential key that carries a jcifs NTLM token, plus a nested provider that checks
 * that token against a domain controller before opening a session. The static initializer
 * registers the provider for this key class when the class is initialized. On login, the provider
 * reads the controller host from the "ntlmdomain" configuration entry and performs an SMB logon
 * with the key's token. Only if that logon returns normally does it ask the AuthenticationService
 * for a SIMPLE-level session with the key's username, license and tenant.
 */
package com.sydador.connector.authentication.keys;

import com.sydador.connector.authentication.Credentials;
import com.sydador.connector.authentication.LicenseType;
import com.sydador.connector.authentication.Session;
import com.sydador.jcs.modules.authentication.api.internal.AuthenticationLevel;
import com.sydador.jcs.modules.authentication.api.internal.AuthenticationService;
import com.sydador.jcs.modules.authentication.api.internal.Exceptions;
import com.sydador.jcs.modules.authentication.api.internal.LoginProvider;
import com.sydador.jcs.modules.authentication.keys.internal.BaseKey;

import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Map;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbSession;

import org.apache.log4j.Logger;

/**
 * Contains username, password and other necessary information to connect to the
 * SMB servers for NTLM.
 */
public class NtlmKey extends BaseKey {

    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 4255445759858207092L;

    /**
     * Type.
     */
    public static final String TYPE = "Ntlm";

    /**
     * The token takes part in equals and hashCode, so keys with the same username, license and
     * tenant but different tokens are distinct.
     */
    private NtlmPasswordAuthentication token;

    /**
     * The class needs to be registered over {@link LoginProvider}.
     */
    static {
        // Registration runs once, when the class is initialized, tying NtlmKey credentials to a
        // single shared provider instance.
        LoginProvider.LoginProviders.register(NtlmKey.class, new NtlmProvider());
    }

    /**
     * Creates a new key.
     * 
     * @param token
     * @param licenseType
     * @param tenant
     */
    public NtlmKey(final NtlmPasswordAuthentication token, final LicenseType licenseType, final String tenant) {
        // The username comes from the token's name, so the base fields always match the token; a
        // null token throws NullPointerException here.
        super(token.getName(), licenseType, tenant);
        this.token = token;
    }

    /**
     * Creates a new key.
     * 
     * @param token
     * @param license
     * @param tenant
     */
    public NtlmKey(final NtlmPasswordAuthentication token, int license, String tenant) {
        // The integer license is converted through LicenseType.from before delegating, so both
        // constructors end in the same state.
        this(token, LicenseType.from(license), tenant);
    }

    public NtlmPasswordAuthentication getToken() {
        return token;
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
        // Mixing in the runtime class keeps hashCode consistent with equals, which rejects objects
        // of any other class.
        result = prime * result + getClass().hashCode();
        result = prime * result + ((token == null) ? 0 : token.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sydador.jcs.modules.authentication.keys.internal.BaseKey#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Base fields are compared first; the class check below then rejects sibling key types
        // that share those fields.
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        NtlmKey other = (NtlmKey) obj;
        // Null-safe token comparison; two keys with null tokens count as equal here.
        if (token == null) {
            if (other.token != null) {
                return false;
            }
        } else if (!token.equals(other.token)) {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The token is left out so the password it carries is not printed into logs.
        return "NtlmKey [username=" + username + ", license=" + license + ", tenant=" + tenant + "]";
    }

    /**
     * Provider for login over a given {@link NtlmKey}.
     */
    public static class NtlmProvider implements LoginProvider {

        private static final Logger LOGGER = Logger.getLogger(NtlmProvider.class.getName());

        /*
         * (non-Javadoc)
         * 
         * @see com.sydador.jcs.modules.authentication.api.internal.LoginProvider#login(com.sydador.connector.authentication.Credentials, java.util.Map,
         * com.sydador.jcs.modules.authentication.api.internal.AuthenticationService)
         */
        @Override
        public Session login(final Credentials credentials, final Map<String, String> configuration, final AuthenticationService service)
                throws RemoteException {
            // The cast throws ClassCastException if this provider is handed credentials of another
            // type.
            final NtlmKey key = (NtlmKey) credentials;
            final NtlmPasswordAuthentication auth = key.getToken();
            final String ntlmDc = configuration.get("ntlmdomain");

            /*
             * Try to log on to the server.
             */
            try {
                final UniAddress dc = UniAddress.getByName(ntlmDc);
                // This is the actual credential check: a rejected password surfaces as
                // SmbException and stops the login before any session exists.
                SmbSession.logon(dc, auth);
            } catch (final UnknownHostException e) {
                // Both failure kinds become the same authentication exception type, and the caught
                // cause is not passed on.
                throw Exceptions.create("Unknown host.", "com.sydador.rmi.serverexception.SaRMIAuthenticationException", RemoteException.class);
            } catch (final SmbException e) {
                throw Exceptions.create("SMB error.", "com.sydador.rmi.serverexception.SaRMIAuthenticationException", RemoteException.class);
            }

            /*
             * create session
             */
            final Session session = service.login(key.username, key.license, key.tenant, AuthenticationLevel.SIMPLE);
            // The guard skips building the message string when info logging is off.
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Created session for user '" + key.username + "'.");
            }
            return session;
        }
    }
}
