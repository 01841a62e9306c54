/*
 * Part of the stand-in document server (test classpath only): logon through the login provider
 * that the key's class registered (an access token key the server checks itself), logoff, and the
 * users' passwords.
 */
package stubs.server;

import com.sydador.connector.authentication.Credentials;
import com.sydador.connector.authentication.LicenseType;
import com.sydador.connector.authentication.Session;
import com.sydador.jcs.modules.authentication.api.internal.AuthenticationLevel;
import com.sydador.jcs.modules.authentication.api.internal.AuthenticationService;
import com.sydador.jcs.modules.authentication.api.internal.LoginProvider;
import com.sydador.jcs.modules.authentication.keys.UsernameAccessTokenKey;
import com.sydador.rmi.serverexception.SaRMIAuthenticationException;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class SessionPart implements AuthenticationService {

	/** The version the connector checks. */
	static final String RMI_VERSION = "1.4.8";

	private final Store store;

	SessionPart(Store store) {
		this.store = store;
	}

	public Session logon(Credentials credentials) throws RemoteException {
		final LoginProvider provider = LoginProvider.LoginProviders.get(credentials.getClass());
		if (provider == null && credentials instanceof UsernameAccessTokenKey) {
			return logonWithToken((UsernameAccessTokenKey) credentials);
		}
		if (provider == null) {
			throw new SaRMIAuthenticationException("No login provider for " + credentials.getClass().getName());
		}
		final Map<String, String> configuration = new HashMap<>();
		final Properties rmiBasic = store.section("RMI_BASIC");
		for (String key : rmiBasic.stringPropertyNames()) {
			configuration.put(key, rmiBasic.getProperty(key));
		}
		return provider.login(credentials, configuration, this);
	}

	/**
	 * The server's own check of an access token key (the key class registers no provider): the
	 * token must be the third field of the user's entry, the tenant (when given) the user's.
	 */
	private Session logonWithToken(UsernameAccessTokenKey key) throws SaRMIAuthenticationException {
		final String[] fields = entry(key.getUsername());
		if (fields.length < 3 || !fields[2].equals(key.getAccessToken().token()) || otherTenant(key.getTenant(), fields)) {
			throw new SaRMIAuthenticationException("Wrong user name, access token or tenant.");
		}
		return store.open(key.getUsername(), key.getLicense(), fields[1]);
	}

	public boolean logoff(int token) {
		return store.sessions.remove(token) != null;
	}

	public boolean isAlive(int token) {
		return store.sessions.containsKey(token);
	}

	public String getRMIVersion() {
		return RMI_VERSION;
	}

	public void changePassword(String user, String oldPassword, String client, String newPassword)
			throws RemoteException {
		tenantOf(user, oldPassword, client);
		final String entry = store.users.getProperty(user);
		store.users.setProperty(user, newPassword + entry.substring(entry.indexOf(',')));
	}

	@Override
	public Session login(String username, String password, LicenseType license, String tenant) throws RemoteException {
		return store.open(username, license, tenantOf(username, password, tenant));
	}

	@Override
	public Session login(String username, LicenseType license, String tenant, AuthenticationLevel level)
			throws RemoteException {
		final String[] fields = entry(username);
		if (fields.length == 0) {
			throw new SaRMIAuthenticationException("Unknown user: " + username);
		}
		return store.open(username, license, tenant == null || tenant.isEmpty() ? fields[1] : tenant);
	}

	@Override
	public void logout(Session session) {
		store.sessions.remove(session.token());
	}

	/** Checks name, password and tenant (none given: the user's own) against the users; returns the tenant. */
	private String tenantOf(String username, String password, String tenant) throws SaRMIAuthenticationException {
		final String[] fields = entry(username);
		if (fields.length == 0 || !fields[0].equals(password) || otherTenant(tenant, fields)) {
			throw new SaRMIAuthenticationException("Wrong user name, password or tenant.");
		}
		return fields[1];
	}

	/** The fields of the user's entry (password, tenant[, access token]); none for an unknown user. */
	private String[] entry(String username) {
		final String entry = username == null ? null : store.users.getProperty(username);
		return entry == null ? new String[0] : entry.split(",");
	}

	/** Whether a tenant is given and is not the one of the user's entry. */
	private static boolean otherTenant(String tenant, String[] fields) {
		return tenant != null && !tenant.isEmpty() && !tenant.equals(fields[1]);
	}
}
