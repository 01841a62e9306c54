package com.sydador.connector.ldap.kerberosauthentication;

import java.security.PrivilegedAction;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

public final class Authentication {

    private static final Logger LOGGER = Logger.getLogger(Authentication.class);

    private Properties authProperties = null;

    /**
     * This runs under Subject.doAs with the subject from the JAAS login. The GSSAPI bind takes its
     * Kerberos credentials from that subject, not from a principal or password in the environment.
     */
    public class Login implements PrivilegedAction<Object> {

        @Override
        public Object run() {

            performLogin();
            return null;
        }

        private void performLogin() {

            // Identify the Service Provider to use
            Hashtable<String, String> env = new Hashtable<String, String>();

            env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY,
                    "com.sun.jndi.ldap.LdapCtxFactory");

            // LDAP server to authenticate against
            env.put(javax.naming.Context.PROVIDER_URL,
                    authProperties.getProperty("ldap_provider_url"));

            // Use SASL to authenticate using Kerberos v5
            env.put(javax.naming.Context.SECURITY_AUTHENTICATION, "GSSAPI");

            try {

                DirContext ctx = new InitialDirContext(env);

                // Opening the context is the whole check. A failed bind is logged here and reported
                // to the caller.
                ctx.close(); // we are not using it further
            }

            catch (NamingException e) {

                LOGGER.error("Authentication attempt failed" + e.getMessage());

                throw new SecurityException(e);
            }
        }
    }

    private Authentication(Properties properties) throws LoginException {

        this.authProperties = properties;

        LoginContext lc = null;

        // These are JVM-wide system properties. The relative file name is resolved against the
        // working directory and must contain the "Auth" entry used below.
        System.setProperty("java.security.auth.login.config", "jaas.config");

        System.setProperty("debug", "true");

        try {

            // Call into JAAS API to authenticate using kerberos with GSS-API.

            lc = new LoginContext("Auth", new SaCallbackHandler());

            lc.login();
        }

        catch (Throwable t) {

            LOGGER.error("Authentication attempt failed" + t.getMessage());

            // Any login failure is reported to the caller, so lc is non-null and logged in when
            // doAs is reached.
            throw t;
        }

        if (LOGGER.isInfoEnabled()) {

            LOGGER.info("Authenticated via GSS-API");
        }

        Subject.doAs(lc.getSubject(), new Login()); // Perform the PrivilegedAction as the authenticated Subject
    }

    /**
     * Logs in and binds with the settings of the properties file named by the first argument
     * (ldap_provider_url), in a working directory holding jaas.config.
     */
    public static void main(String[] args) throws java.io.IOException {

        Properties properties = new Properties();

        try (java.io.InputStream in = new java.io.FileInputStream(args[0])) {

            properties.load(in);
        }

        try {

            new Authentication(properties);
        } catch (LoginException | SecurityException e) {

            System.exit(-1);
        }
    }

}
