/*
 * Windows single sign-on key and the login logic behind it. A WaffleKey wraps a Waffle
 * WindowsPrincipal together with a license type and tenant, and its static initializer registers
 * WaffleKeyProvider for the key class. The provider's login turns the principal's SID into a hex
 * string with SIDConverter. Depending on configuration, it then either maps that SID to a full
 * name through two queries run under a temporary technical session, or uses the Windows account
 * name directly. The technical session is logged out in a finally block, whether the final login
 * returns or throws.
 */
package com.sydador.connector.authentication.keys;

import com.sydador.common.lang.format.ExceptionFormatter;
import com.sydador.common.logging.Logger;
import com.sydador.connector.authentication.Credentials;
import com.sydador.connector.authentication.LicenseType;
import com.sydador.connector.authentication.Session;
import com.sydador.intf.SaDocumentInfo;
import com.sydador.intf.SaPropertyValue;
import com.sydador.jcs.modules.authentication.api.internal.AuthenticationLevel;
import com.sydador.jcs.modules.authentication.api.internal.AuthenticationService;
import com.sydador.jcs.modules.authentication.api.internal.Exceptions;
import com.sydador.jcs.modules.authentication.api.internal.LoginProvider;
import com.sydador.jcs.modules.authentication.keys.internal.BaseKey;
import com.sydador.rmi.InstanceHolder;
import com.sydador.rmi.SaQueryInfo;
import com.sydador.rmi.common.SaRMIServerCommand;
import com.sydador.util.SaStringHelper;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import waffle.servlet.WindowsPrincipal;

public class WaffleKey extends BaseKey {

    private static final long serialVersionUID = 402081948099969575L;

    static {
        // Runs once, when the class is first initialized, pairing the WaffleKey class with a new
        // WaffleKeyProvider instance.
        LoginProvider.LoginProviders.register(WaffleKey.class, new WaffleKeyProvider());
    }

    @SuppressWarnings("nls")
    private WindowsPrincipal principal;

    @SuppressWarnings("nls")
    public WaffleKey(WindowsPrincipal principal, LicenseType license, String tenant) {
        // The principal's name becomes the user name kept by BaseKey, so the base fields are set
        // before the principal is stored.
        super(principal.getName(), license, tenant);
        this.principal = principal;
    }

    @SuppressWarnings("nls")
    public WaffleKey(WindowsPrincipal principal, int license, String tenant) {
        this(principal, LicenseType.from(license), tenant);
    }

    @SuppressWarnings("nls")
    @Override
    public String toString() {
        return "WaffleKey [principal=" + this.principal + ", license=" + this.license + ", tenant=" + this.tenant + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Mixing in the runtime class hash keeps keys of different BaseKey subclasses with the
        // same base data from hashing alike.
        result = prime * result + this.getClass().hashCode();
        result = prime * result + ((this.principal == null) ? 0 : this.principal.hashCode());
        return result;
    }

    @SuppressWarnings("nls")
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        WaffleKey other = (WaffleKey) obj;
        // Equality beyond the base fields rests on the principal's SID string, not on the
        // principal object itself.
        if (this.principal == null && other.principal != null)
            return false;
        else if (this.principal != null && this.principal.getSidString() == null)
            return false;
        else if (other.principal.getSid() == null)
            return false;
        else if (!this.principal.getSidString().equals(other.principal.getSidString()))
            return false;
        return true;
    }

    public static class WaffleKeyProvider implements LoginProvider {
        public final static String SSO_QUERYFIELD = "sso.queryfield";
        public final static String SSO_SIDCHECK_PARSE = "sso.sidcheck.parse";
        public final static String SSO_QUERYTENANT = "sso.querytenant";
        public final static String SSO_QUERYUSER = "sso.queryuser";
        public final static String SSO_SIDCHECK = "sso.sidcheck";
        public final static String SSO_ENCRYPTEDDB = "sso.encrypteddb";

        @SuppressWarnings("nls")
        private static final Logger LOGGER = Logger.getLogger(WaffleKeyProvider.class);

        /**
         * When sso.encrypteddb is true, the ID read from xsusr_schema is XORed with this value
         * before the second query. XOR with the same constant undoes itself, so applying it once
         * reverses a single encoding.
         */
        private final static int ENCODE = 35094; // 0x8916
        private static final String DFENGINE_USER_NAME = "DfEngine";

        @SuppressWarnings("nls")
        @Override
        public Session login(Credentials credentials, Map<String, String> configuration, AuthenticationService service)
            throws RemoteException {
            // The cast assumes the provider is only called with WaffleKey credentials; any other
            // type raises ClassCastException here.
            final WaffleKey key = (WaffleKey) credentials;

            // Convert users SID to the Hex value
            String sid;
            try {
                // Any failure, such as too few dash-separated parts or a non-numeric part, is
                // wrapped into the authentication exception with the original SID in the message.
                sid = SIDConverter.sidToHex(key.principal.getSidString());
            } catch (Exception e) {
                throw Exceptions.create("Windows SID couldn't be converted. " + "\"" + key.principal.getSidString()
                    + "\".", e, "com.sydador.rmi.serverexception.SaRMIAuthenticationException", RemoteException.class);
            }

            // Read settings
            boolean encoded;
            if (configuration.containsKey(SSO_ENCRYPTEDDB)) {
                // A missing key falls back to false, and any value other than a case-insensitive
                // "true" also gives false.
                encoded = Boolean.parseBoolean(configuration.get(SSO_ENCRYPTEDDB));
            } else {
                encoded = false;
            }

            boolean sidCheck;
            if (configuration.containsKey(SSO_SIDCHECK)) {
                sidCheck = Boolean.parseBoolean(configuration.get(SSO_SIDCHECK));
            } else {
                // Unlike the other flags, the SID check defaults to on when the key is absent.
                sidCheck = true;
            }

            Session technicalSession = null;
            SaRMIServerCommand command = InstanceHolder.get(SaRMIServerCommand.class);
            try {
                String loginName;

                // Perform a full SID check?
                if (sidCheck) {
                    // Login technical user
                    String queryUser = configuration.get(SSO_QUERYUSER);
                    // The technical user only runs the two lookups below; it defaults to DfEngine
                    // when sso.queryuser is not set.
                    queryUser = queryUser == null ? DFENGINE_USER_NAME : queryUser;

                    String queryTenant = configuration.get(SSO_QUERYTENANT);
                    queryTenant = queryTenant == null ? "" : queryTenant;

                    // If tenant is not provided but multi-tenancy is enabled, switch to System tenant
                    if (queryTenant.length() == 0 && "true".equalsIgnoreCase(configuration.get("sydador.multitenancy.enabled"))) {
                        // Only an empty or missing sso.querytenant is replaced; an explicit tenant
                        // is kept even with multi-tenancy on.
                        queryTenant = "System";
                    }

                    // This session is separate from the user's login and is released in the
                    // finally block. If this login throws, technicalSession stays null and nothing
                    // is logged out.
                    technicalSession = service.login(queryUser, LicenseType.QUERY, queryTenant, AuthenticationLevel.FULL);

                    // Determine the field used in the query
                    String queryField = configuration.get(SSO_QUERYFIELD);
                    // An empty value counts as missing, so the lookup column falls back to UID.
                    queryField = queryField == null || queryField.length() == 0 ? "UID" : queryField;

                    // Query the database
                    SaQueryInfo query = new SaQueryInfo("select x.ID from xsusr_schema x where x." + queryField + " = :sid", //$NON-NLS-1$ //$NON-NLS-2$
                        Collections.<String, Object> singletonMap("sid", sid));

                    // The SID must match exactly one row: zero rows and more than one row both end
                    // the login with an authentication exception.
                    List<SaDocumentInfo> documents = command.getStringQueryResult(technicalSession.token(), query);
                    if (documents.size() == 0) {
                        throw Exceptions.create(
                            "No login was found for Windows SID " + "\"" + sid + "\".", //$NON-NLS-1$ //$NON-NLS-2$
                            "com.sydador.rmi.serverexception.SaRMIAuthenticationException", RemoteException.class); //$NON-NLS-1$
                    } else if (documents.size() > 1) {
                        throw Exceptions.create("Couldn't login, due to the fact that multiple logins were "
                            + "found for Windows SID " + "\"" + sid + "\".",
                            "com.sydador.rmi.serverexception.SaRMIAuthenticationException", RemoteException.class); //$NON-NLS-1$
                    }

                    // Read the document for the field "ID"
                    SaDocumentInfo document = documents.get(0);
                    SaPropertyValue idField = document.getValue("id");

                    // Only the first value of the ID property is used.
                    int id = idField.getValues()[0].getIntValue();

                    // Decode the ID if the database is encrypted
                    if (encoded) {
                        id = id ^ ENCODE;
                    }

                    // Query the database
                    query = new SaQueryInfo("select v.FULLNAME from vsusr v where v.ID = :id", Collections.<String, Object> singletonMap(
                        "id", id));
                    // The second lookup maps the decoded ID to the full name, which becomes the
                    // login name; it also needs exactly one row.
                    documents = command.getStringQueryResult(technicalSession.token(), query);

                    if (documents.size() == 0) {
                        throw Exceptions.create("No fullname was found for ID " + "\"" + id + "\".", //$NON-NLS-1$ //$NON-NLS-2$
                            "com.sydador.rmi.serverexception.SaRMIAuthenticationException", RemoteException.class); //$NON-NLS-1$
                    } else if (documents.size() > 1) {
                        throw Exceptions.create("Couldn't login, due to the fact that multiple logins were "
                            + "found for Windows SID " + "\"" + sid + "\".",
                            "com.sydador.rmi.serverexception.SaRMIAuthenticationException", RemoteException.class); //$NON-NLS-1$
                    }

                    // Read the document for the field "FULLNAME"
                    document = documents.get(0);
                    SaPropertyValue nameField = document.getValue("fullname");

                    loginName = nameField.getStringValue();
                }
                // Skip/Do not check the SID
                else {
                    boolean parseLogin;
                    if (configuration.containsKey(SSO_SIDCHECK_PARSE)) {
                        parseLogin = Boolean.parseBoolean(configuration.get(SSO_SIDCHECK_PARSE));
                    } else {
                        parseLogin = false;
                    }

                    // Without the SID check, the Windows account name is used as reported by the
                    // principal.
                    loginName = key.principal.getName();
                    if (parseLogin) {
                        // Strip domain part from principal name if present
                        int index = loginName.lastIndexOf("\\") + 1;
                        if (index < loginName.length()) {
                            loginName = loginName.substring(index);
                        }
                    }
                }

                // And now perform the login
                Session session = service.login(loginName, key.license, key.tenant, AuthenticationLevel.FULL);
                // The final login uses the license and tenant carried by the key, not the
                // technical user's settings.
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Created session: " + session);
                }

                return session;
            } finally {
                // Terminate the technical session
                if (technicalSession != null) {
                    // Runs on success and on every exception above, so the technical session does
                    // not outlive this call.
                    service.logout(technicalSession);
                }
            }
        }
    }

    /**
     * Converts a SID string (S-1-...) to the hex value used in the database queries.
     *
     * On Windows, the string is a representation of a SID. The database saves the SID as a hex value. To compare the two values
     * one of them needs to be converted.
     */
    static public class SIDConverter {
        private static final Logger LOGGER = Logger.getLogger(SIDConverter.class);

        /**
         * Reverses the byte order of the 32-bit value, turning the decimal SID part into the
         * little-endian form stored in the database. For example, 1000 (0x000003E8) becomes
         * 0xE8030000.
         */
        static public int swap(int value) {
            int b1 = (value >> 0) & 0xff;
            int b2 = (value >> 8) & 0xff;
            int b3 = (value >> 16) & 0xff;
            int b4 = (value >> 24) & 0xff;

            return b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
        }

        static public int swap(long value) {
            // The int cast keeps the low 32 bits, so parts parsed as long above Integer.MAX_VALUE
            // still fit. For example, 4294967295 becomes the int -1 and swaps to 0xFFFFFFFF.
            return swap((int) (value & 0xFFFFFFFF));
        }

        /** @return Returns SID Hex Value */
        @SuppressWarnings("nls")
        static public String sidToHex(String sid) throws NumberFormatException {
            StringBuilder hexBuilder = new StringBuilder();

            // Parts are split on dashes; tokens missing where nextToken is called raise
            // NoSuchElementException, and non-numeric parts raise NumberFormatException.
            StringTokenizer tok = new StringTokenizer(sid, "-");
            String sToken = tok.nextToken();
            if (!sToken.equalsIgnoreCase("S")) {
                throw LOGGER.logThrow(new IllegalArgumentException(ExceptionFormatter.format("SID must start with S-", "sid", sid)));
            }

            String oneToken = tok.nextToken();
            if (!oneToken.equalsIgnoreCase("1")) {
                throw LOGGER.logThrow(new IllegalArgumentException(ExceptionFormatter.format("SID must start with S- followed by 1-",
                    "sid", sid)));
            }

            String authority;
            String hex;
            // The output always starts with this fixed prefix, whatever follows in the SID.
            hexBuilder.append("0105");
            authority = tok.nextToken();
            int auth = Integer.parseInt(authority);
            // Eleven zeros plus the hex digits give a 12-digit field for one-digit authorities,
            // for example 5 becomes 000000000005.
            hex = "00000000000" + Integer.toHexString(auth);
            hexBuilder.append(hex);

            String highToken = tok.nextToken();
            // Left-padded to 8 characters like the later parts, e.g. 21 gives "15000000" and 5 gives "05000000".
            hex = Integer.toHexString(swap(Integer.parseInt(highToken)));
            while (hex.length() % 8 > 0) {
                hex = "0" + hex;
            }
            hexBuilder.append(hex);

            // Each remaining part is byte-swapped and left-padded to eight hex digits. For
            // example, 1000 appends E8030000 once upper-cased, so S-1-5-21-1000 yields 0105
            // 000000000005 15000000 E8030000 joined together.
            while (tok.hasMoreTokens()) {
                String token = tok.nextToken();
                long lowToken = Long.parseLong(token);
                hex = Integer.toHexString(swap(lowToken));
                if (hex.length() > 8) {
                    throw LOGGER.logThrow(new IllegalArgumentException(ExceptionFormatter.format("Illegal SID", "sid", sid, "lowToken",
                        lowToken, "hex", hex)));
                }
                while (hex.length() % 8 > 0) {
                    hex = "0" + hex;
                }
                // Parts are appended in SID order, so the hex string keeps the same sequence as
                // the dash-separated input.
                hexBuilder.append(hex);
            }
            // Return upper case String
            return SaStringHelper.toUpperCaseUnicode(hexBuilder.toString());
        }
    }
}
