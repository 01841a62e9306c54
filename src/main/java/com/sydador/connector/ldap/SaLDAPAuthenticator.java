/*
 * Checks a user's name and password by opening an LDAP connection with a simple bind, and returns
 * the open directory context to the caller. One shared instance is created through getInstance.
 * Its properties are kept in a static field and read on every authenticate call to find the
 * context factory class and the provider URL.
 */
package com.sydador.connector.ldap;

import com.sydador.exception.SaSystemException;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.log4j.Logger;

/**
 * public class SaLDAPAuthenticator Authenticate an user : LDAP Session proxy
 */
public final class SaLDAPAuthenticator {

    private static final Logger LOGGER = Logger.getLogger(SaLDAPAuthenticator.class);

    private static final int ENV_SIZE = 11;

    /**
     * Set only by the constructor, so the properties from the first getInstance call stay in force
     * for all later calls.
     */
    private static Properties sProperties;

    private static volatile SaLDAPAuthenticator instance = null;

    /**
     * The method is synchronized, so at most one instance is built. Later calls return that
     * instance and ignore their props argument.
     */
    public static synchronized SaLDAPAuthenticator getInstance(Properties props) {

        if (null == instance) {

            instance = new SaLDAPAuthenticator(props);
        }
        return instance;
    }

    private SaLDAPAuthenticator(Properties props) {

        setProperties(props);
    }

    private static void setProperties(Properties props) {

        sProperties = props;
    }

    /**
     * Checks users password against ldap
     */
    public DirContext authenticate(String name, char[] password)
            throws SaSystemException {

        String factoryClass = sProperties.getProperty("ldap_factory");

        // If ldap_factory is missing or empty, the JDK's standard LDAP context factory is used.
        if (null == factoryClass || 0 == factoryClass.length()) {
            factoryClass = ("com.sun.jndi.ldap.LdapCtxFactory");
        }

        String providerURL = sProperties.getProperty("ldap_provider_url");

        LdapContext ctx = null;

        boolean authenticated = false;

        try {

            // These checks throw SaSystemException, which is not a NamingException, so the catch
            // below lets it pass out unchanged. The finally block then runs with ctx still null.
            if (null == providerURL || 0 == providerURL.length()) {

                throw new SaSystemException(" ldap_provider_url not found ");
            }

            // A null or empty password is rejected before any bind is attempted.
            if (null == password || 0 == password.length) {

                throw new SaSystemException(
                        " Error authenticate Invalid password ");
            }

            Hashtable<String, String> env = new Hashtable<String, String>( // Create
                    // the
                    // environment
                    // config.
                    ENV_SIZE);

            /** Parameters to create the connection with the server. */

            env.put(Context.INITIAL_CONTEXT_FACTORY, factoryClass);
            env.put(Context.PROVIDER_URL, providerURL);

            env.put(Context.SECURITY_AUTHENTICATION, "simple");

            // Bind to the user. principal = user DN

            assert (null != name);

            env.put(Context.SECURITY_PRINCIPAL, name);

            // JNDI takes the credential as a String, so the char array is copied into one here.
            env.put(Context.SECURITY_CREDENTIALS, new String(password));

            // The same request controls are given when the context is created and again to
            // reconnect.
            Control[] connCtls = new Control[] { new ConnectionControl() };

            // Create the initial directory context
            ctx = new InitialLdapContext(env, connCtls);

            // If creating the InitialLdapContext fails, a NamingException is
            // thrown; otherwise the method continues.

            ctx.reconnect(connCtls);

            if (LOGGER.isDebugEnabled()) {

                LOGGER.debug("Authentication for user " + name
                        + " successfull.");
            }

            // The caller gets the open context and closes it.
            authenticated = true;

            // The flag is set before returning so that the finally block does not close the
            // context being handed out.
            return ctx;

        } catch (NamingException e) {

            LOGGER.error("Error authenticate user " + name, e);
            // A failed bind, such as a wrong password or an unreachable server, reaches the caller
            // as SaSystemException with the NamingException as its cause.
            throw new SaSystemException(" Error authenticate user : ", e);
        } finally {

            // Closes only a context that was created but will not be returned, for example when
            // reconnect throws.
            if (null != ctx && !authenticated) {

                try {

                    ctx.close();

                } catch (NamingException e) {

                    if (LOGGER.isDebugEnabled()) {

                        LOGGER.debug(e);

                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
