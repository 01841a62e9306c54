/*
 * Sends client requests over RMI to two remote endpoints and turns remote failures into the Sa
 * exception types. Calls tied to a session go through appl with the token from getToken(); calls
 * without a token go through sysConnector. logon stores the credentials and the Session the server
 * returns, while logoff and a failed isAlive check clear both, so getToken() yields 0 until the
 * next logon. Most public methods follow one pattern: try the remote call; on a RemoteException,
 * if reLogonAfterConnectionFailure returns true, repeat the call once with the token read again;
 * otherwise throw SaSystemException. The private token overloads first turn a ServerException's
 * cause into the matching Sa exception, so only other RemoteExceptions reach that retry path.
 */
package com.sydador.connector.rmi;

import com.sydador.connector.authentication.Credentials;
import com.sydador.connector.authentication.Session;
import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaDDCException;
import com.sydador.exception.SaPasswordExpiredException;
import com.sydador.exception.SaSystemException;
import com.sydador.intf.DDC;
import com.sydador.intf.SaFieldDescription;
import com.sydador.intf.SaSystemInfo;
import com.sydador.intf.SaSystemSetting;
import com.sydador.intf.SaUserSetting;
import com.sydador.intf.UsersRights;
import com.sydador.intf.wf.WorkflowMember;
import com.sydador.operations.Operation;
import com.sydador.osgi.server.plugin.workflow.converter.BpmnImportCallback;
import com.sydador.osgi.server.plugin.workflow.converter.BpmnImportDescription;
import com.sydador.rmi.SaFeature;
import com.sydador.rmi.serverexception.SaRMIAuthenticationException;
import com.sydador.rmi.serverexception.SaRMIDDCException;
import com.sydador.rmi.serverexception.SaRMIPasswordExpiredException;
import com.sydador.settings.Setting;
import com.sydador.settings.SettingSearchInfo;
import com.sydador.settings.SettingSearchResult;
import com.sydador.settings.SystemFileKind;
import com.sydador.util.MatchKind;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Implementation of the {@link SaRMIClientCommand} interface. See the
 * description of the {@link SaRMIClientCommand} interface for more details.
 * 
 * <i>Implementierung für das Interface {@link SaRMIClientCommand}. Zur
 * Beschreibung der Methoden siehe bitte das Interface {@link SaRMIClientCommand}
 * .</i>
 * 
 */
public class SaRMIClientCommandImpl extends AbstractWfRMIClientCommand {

	/**
	 * 
	 * called from getUserIdsForQuery()
	 *
	 */
	private int[] getUserIdsForQuery(int token) throws SaSystemException, RemoteException {

		try {
			// ServerException is a RemoteException subclass, so it is caught here; any other
			// RemoteException propagates to the public overload, which may retry after re-logon.
			return appl.getUserIdsForQuery(token);
		}

		catch (ServerException e) {
			// Only the message is kept; the ServerException is not attached as cause, and no cause
			// type is checked, so a server-side authentication failure also ends up as
			// SaSystemException.
			throw new SaSystemException(e.getMessage());
		}

	}

	/**
	 * 
	 * called from getFieldDescriptions()
	 *
	 */
	private SaFieldDescription[] getFieldDescriptions(int token, String ddcName) throws SaSystemException,
			SaAuthenticationException, SaDDCException, RemoteException {

		try {
			return appl.getFieldDescriptions(token, ddcName);
		}

		catch (ServerException e) {

			// The server's own exception travels as the cause of the ServerException, so the
			// cause, not e, decides which client exception is thrown.
			Throwable ex = e.getCause();

			// The authentication case is checked before the DDC case; any other cause, or none,
			// becomes SaSystemException below.
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			} else if (ex instanceof SaRMIDDCException) {
				throw new SaDDCException(ex.getMessage(), ex);
			} else {
				// A SaSystemException thrown here is not a RemoteException, so the public
				// getFieldDescriptions(String) lets it pass without a retry.
				throw new SaSystemException(e.getMessage());
			}
		}
	}

	/**
	 * 
	 * called from loadDDCNames()
	 *
	 */
	private String[] loadDDCNames(int token) throws SaSystemException, SaAuthenticationException, RemoteException {

		try {
			return appl.loadDDCNames(token);
		}

		catch (ServerException e) {

			// Same unwrapping as getFieldDescriptions, but this call has no DDC-specific
			// exception, so only an authentication cause is told apart.
			Throwable ex = e.getCause();

			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);

			} else {
				throw new SaSystemException(e.getMessage());
			}
		}
	}

	/**
	 * 
	 * called from loadFolderDDCNames()
	 *
	 */
	private String[] loadFolderDDCNames(int token) throws SaSystemException, SaAuthenticationException,
			RemoteException {

		try {
			return appl.loadFolderDDCNames(token);
		}

		catch (ServerException ex) {

			// An authentication cause keeps the server exception as its cause; every other server
			// failure is reduced to the ServerException's message.
			Throwable th = ex.getCause();

			if (th instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(th.getMessage(), th);

			} else {
				throw new SaSystemException(ex.getMessage());
			}
		}

	}

	/**
	 * init() runs after the superclass constructor; failures to reach the registry surface as
	 * RemoteException or NotBoundException from construction itself.
	 */
	public SaRMIClientCommandImpl() throws RemoteException, NotBoundException {
		super();

		init();

	}


	@Override
	public int getToken() {
		// 0 stands for no session: before logon, after logoff, or after isAlive found the session
		// dead. Callers still send it to the server rather than failing locally.
		return (session != null) ? session.token() : 0;
	}

	@Override
	public Session getSession() {
		return session;
	}

	@Override
	public SaRMISystemConnector getSystemConnector() {
		return sysConnector;
	}

	@Override
	public String getMandant() {
		// null without a session; getSystemSetting passes this value on unchanged as the tenant.
		if (session != null) {
			return session.tenant();
		}
		return null;
	}

	// CommitMode: valid values 1..4, default 1
	@Override
	public int getCommitMode() {

		// Any value that is missing, not an integer, or outside 1..4 yields 1. Example: "3" gives
		// 3, "7" gives 1, "x" gives 1.
		if (props.containsKey("commitmode")) {
			String val = props.getProperty("commitmode");
			int result = 0;
			try {
				// result is only read after a successful parse, so its initial 0 never leaks out.
				result = Integer.parseInt(val);
			} catch (NumberFormatException e) {
				return 1;
			}
			if (result < 1 || result > 4) {
				return 1;
			}
			return result;

		} else {
			return 1;

		}
	}

	// DeleteMode: valid values 0..2, default 2
	@Override
	public int getDeleteMode() {

		// Same scheme as getCommitMode, with range 0..2 and default 2. Example: "0" gives 0, "-1"
		// gives 2, "abc" gives 2.
		if (props.containsKey("deletemode")) {
			String val = props.getProperty("deletemode");
			int result = 0;
			try {
				result = Integer.parseInt(val);
			} catch (NumberFormatException e) {
				return 2;
			}
			// 0 is a valid value here, unlike for the commit mode, so only negatives and values
			// above 2 fall back.
			if (result < 0 || result > 2) {
				return 2;
			}
			return result;

		} else {
			return 2;

		}
	}

	@Override
	public boolean logoff() throws SaSystemException, SaAuthenticationException {
		try {

			// isAlive makes its own remote call and clears session and credentials when the server
			// reports the session dead; returning false then skips the logoff request.
			if (!isAlive())
				return false;

			// Read before the finally block runs, so the token of the session still held is the
			// one logged off.
			return appl.logoff(getToken());

		} catch (ServerException e) {

			Throwable ex = e.getCause();

			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			} else {
				throw new SaSystemException(e.getMessage(), e);
			}

		} catch (RemoteException e) {

			throw new SaSystemException(e.getMessage(), e);

		} finally {
			// Runs on every outcome, including the early return and all exceptions, so after
			// logoff the client always holds no session and getToken() yields 0.
			this.session = null;
			this.credentials = null;
		}

	}


	@Override
	public Session logon(Credentials credentials) throws SaSystemException, SaAuthenticationException {
		try {

			// This check sits inside the try, but SaAuthenticationException is not caught below,
			// so it reaches the caller unchanged.
			if (null == credentials) {
				throw new SaAuthenticationException("No Credentials were passed.");
			}

			// Assigned before the remote call, so the field holds the new credentials even when
			// the logon fails.
			this.credentials = credentials;
			// session is only replaced when the call returns; on an exception the previous value
			// stays unless the re-logon path below changes it.
			this.session = appl.logon(credentials);

			return session;

		} catch (ServerException e) {

			Throwable ex = e.getCause();

			// Password expiry is tested first so it is not reported as a plain authentication
			// failure.
			if (ex instanceof SaRMIPasswordExpiredException) {
				throw new SaPasswordExpiredException(ex.getMessage(), ex);

			} else if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);

			} else {
				throw new SaSystemException(e.getMessage(), e);
			}

		} catch (RemoteException e) {

			// Only for transport-level failures, since ServerException is caught above. A true
			// result means a session was re-established, and this.session is returned instead of a
			// fresh logon result.
			if (reLogonAfterConnectionFailure(e)) {
				return this.session;
			}

			throw new SaSystemException(e.getMessage(), e);

		}
	}


	@Override
	public int[] getUserIdsForQuery() throws SaSystemException {

		try {
			// getToken() is evaluated per attempt, so the retry below uses whatever session exists
			// after reLogonAfterConnectionFailure returns.
			return getUserIdsForQuery(this.getToken());
		}

		catch (RemoteException e) {

			// One retry at most; a second RemoteException becomes SaSystemException, and a false
			// result falls through to the throw after the if.
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return getUserIdsForQuery(this.getToken());
				}

				catch (RemoteException r) {
					throw new SaSystemException(r.getMessage());
				}
			}
			throw new SaSystemException(e.getMessage());
		}

	}

	@Override
	public SaFieldDescription[] getFieldDescriptions(String ddcName) throws SaSystemException,
			SaAuthenticationException, SaDDCException {
		try {
			// SaAuthenticationException and SaDDCException from the private overload pass straight
			// through; only plain RemoteExceptions lead to the re-logon retry.
			return getFieldDescriptions(this.getToken(), ddcName);
		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return getFieldDescriptions(this.getToken(), ddcName);
				} catch (RemoteException r) {
					throw new SaSystemException(r.getMessage());

				}
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	@Override
	public SaFieldDescription[] getFieldDescriptions(String ddcName, String mandant) throws SaSystemException {

		try {
			// This overload takes the tenant explicitly and goes through sysConnector, so no
			// session token is sent.
			return sysConnector.getFieldDescriptions(ddcName, mandant);
		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return sysConnector.getFieldDescriptions(ddcName, mandant);
				} catch (RemoteException r) {
					throw new SaSystemException(r.getMessage());

				}
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	@Override
	public String[] loadDDCNames() throws SaSystemException, SaAuthenticationException {
		try {
			// Authentication failures from the server are already unwrapped by the private
			// overload and are not retried.
			return loadDDCNames(this.getToken());
		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return loadDDCNames(this.getToken());
				} catch (RemoteException r) {
					throw new SaSystemException(r.getMessage());

				}
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	@Override
	public String[] loadFolderDDCNames() throws SaSystemException, SaAuthenticationException {
		try {
			// Same retry scheme as loadDDCNames, with folder DDC names taken from appl.
			return loadFolderDDCNames(this.getToken());
		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return loadFolderDDCNames(this.getToken());
				} catch (RemoteException r) {
					throw new SaSystemException(r.getMessage());

				}
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	@Override
	public String loadWorkflowDDCName() throws SaSystemException {
		try {
			// Needs no token, yet still retries after re-logon on a connection failure.
			return appl.loadWorkflowDDCName();
		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return appl.loadWorkflowDDCName();
				} catch (RemoteException r) {
					throw new SaSystemException(r.getMessage());
				}
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	@Override
	public boolean isAlive() throws SaSystemException {
		try {
			// Without a session no remote call is made and the result is false.
			boolean isAlive = (session != null) ? appl.isAlive(this.getToken()) : false;
			// A dead or missing session clears both fields, which is what logoff relies on to skip
			// its remote call.
			if (!isAlive) {
				this.session = null;
				this.credentials = null;
			}
			return isAlive;

		} catch (RemoteException e) {
			// The retry result is returned as is, and session and credentials are not cleared on
			// this path.
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return appl.isAlive(this.getToken());
				} catch (RemoteException r) {
					throw new SaSystemException(r.getMessage());
				}
			}
			throw new SaSystemException(e.getMessage());

		}
	}

	@Override
	public boolean isRevisionEnabled(int mandant, String ddcName) throws SaSystemException, SaAuthenticationException {
		try {
			// The tenant is passed as a number here, unlike the String tenant used by the
			// sysConnector calls.
			return appl.isRevisionEnabled(mandant, ddcName);

		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return appl.isRevisionEnabled(mandant, ddcName);
				} catch (RemoteException r) {
					throw new SaSystemException(r.getMessage());
				}
			}
			throw new SaSystemException(e.getMessage());

		}
	}

	/**
	 * Lädt alle Settings aus dem übergebenen Abschnitt und gibt sie als
	 * Properties-Objekt zurück.
	 * 
	 * @param section
	 *            Abschnitt aus dem die Settings geladen werden sollen
	 * @return Settings aus dem übergebenen Abschnitt als Properties-Objekt
	 * @throws SaSystemException
	 * 
	 */
	@Override
	public final Properties loadSettings(String section) throws SaSystemException {

		try {
			// The section is passed on unchanged; the Properties object comes from the
			// sysConnector endpoint without a session token.
			return sysConnector.loadSettings(section);
		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return sysConnector.loadSettings(section);
				} catch (RemoteException r) {
					throw new SaSystemException(r.getMessage());
				}
			}
			throw new SaSystemException(e.getMessage());

		}

	}

	@Override
	public String getRealDBName(String ddcName, String field, String mandant) throws SaSystemException {

		try {
			// Tenant and field name come from the caller, not from the current session.
			return sysConnector.getRealDBName(ddcName, field, mandant);
		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return sysConnector.getRealDBName(ddcName, field, mandant);
				} catch (RemoteException r) {
					throw new SaSystemException(r.getMessage());
				}
			}
			throw new SaSystemException(e.getMessage());

		}
	}

	@Override
	public SaSystemSetting getSystemSetting(String accessKey) throws SaSystemException {

		try {
			// The tenant of the current session (null without one) selects the setting. The key is repeated in the
			// error text to identify the failed lookup.
			return sysConnector.getSystemSetting(accessKey, getMandant());
		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return sysConnector.getSystemSetting(accessKey, getMandant());
				} catch (RemoteException r) {
					throw new SaSystemException("Cannot get system settings for key '" + accessKey + "':"
							+ r.getMessage());
				}
			}
			throw new SaSystemException("Cannot get system settings for key '" + accessKey + "':" + e.getMessage());
		}
	}

	@Override
	public SaSystemInfo getSystemInfo() throws SaSystemException {

		// No RemoteException handling or retry here; the server info object is fetched and its
		// system info returned directly.
		return sysConnector.getServerInfo().getSystemInfo();
	}

	@Override
	public SaFeature getFeatures() throws SaSystemException {

		// Returned directly from sysConnector, with no re-logon retry.
		return sysConnector.getFeatures();
	}


	/**
	 * Ermittelt die Benutzerspezifischen ObjektEinstellungen für ein Objekt
	 * 
	 * @param accessKey
	 *            Schlüssel für die Einstellungen
	 * @return Benutzerspezifischen Einstellungen für das Objekt <code>accessKey</code>
	 * @throws SaSystemException
	 * @throws SaAuthenticationException
	 * 
	 */
	@Override
	public final SaUserSetting getUserSetting(String accessKey) throws SaSystemException, SaAuthenticationException {

		try {
			// Only the first attempt's RemoteException leads to re-logon; authentication errors
			// are only mapped on the retry.
			return appl.getUserSetting(getToken(), accessKey);

		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return appl.getUserSetting(getToken(), accessKey);
				} catch (SaRMIAuthenticationException r1) {
					// The message is kept but the RMI exception is not attached as cause.
					throw new SaAuthenticationException(r1.getMessage());
				} catch (RemoteException r2) {
					throw new SaSystemException(r2.getMessage());
				}
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	/**
	 * Setzt (speichert) die Objekt-Einstellungen im PortalFactory
	 * Einstellungsobjekt
	 * 
	 * @param setting
	 * @throws SaSystemException
	 * @throws SaAuthenticationException
	 * 
	 */
	@Override
	public final void setUserSetting(SaUserSetting setting) throws SaSystemException, SaAuthenticationException {
		try {
			// Same retry pattern as getUserSetting, with no result to return.
			appl.setUserSetting(getToken(), setting);

		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					appl.setUserSetting(getToken(), setting);
				} catch (SaRMIAuthenticationException r1) {
					throw new SaAuthenticationException(r1.getMessage());
				} catch (RemoteException r2) {
					throw new SaSystemException(r2.getMessage());
				}
				// Without this return a successful retry would fall through to the throw below.
				return;
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	@Override
	public Setting getSetting(String name, String section, boolean isLong) throws SaSystemException,
			SaAuthenticationException {
		try {
			// name, section and isLong are passed on unchanged; the same triple identifies the
			// setting in deleteSetting.
			return appl.getSetting(getToken(), name, section, isLong);

		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return appl.getSetting(getToken(), name, section, isLong);
				}

				catch (SaRMIAuthenticationException r1) {
					throw new SaAuthenticationException(r1.getMessage());
				}

				catch (RemoteException r2) {
					throw new SaSystemException(r2.getMessage());
				}
			}
			throw new SaSystemException(e.getMessage());
		}

	}

	@Override
	public SettingSearchResult searchSettings(SettingSearchInfo searchInfo) throws SaSystemException,
			SaAuthenticationException {
		try {
			// The search criteria travel to the server as given; any matching happens server-side.
			return appl.searchSettings(getToken(), searchInfo);

		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return appl.searchSettings(getToken(), searchInfo);
				}

				catch (SaRMIAuthenticationException r1) {
					throw new SaAuthenticationException(r1.getMessage());
				}

				catch (RemoteException r2) {
					throw new SaSystemException(r2.getMessage());
				}
			}
			throw new SaSystemException(e.getMessage());
		}

	}

	@Override
	public void setSetting(Setting setting) throws SaSystemException, SaAuthenticationException {
		try {
			// Same scheme as setUserSetting: the return after the retry keeps a successful second
			// attempt from throwing.
			appl.setSetting(getToken(), setting);

		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					appl.setSetting(getToken(), setting);
				} catch (SaRMIAuthenticationException r1) {
					throw new SaAuthenticationException(r1.getMessage());
				} catch (RemoteException r2) {
					throw new SaSystemException(r2.getMessage());
				}
				return;
			}
			throw new SaSystemException(e.getMessage());
		}

	}

	@Override
	public boolean deleteSetting(String name, String section, boolean isLong) throws SaSystemException,
			SaAuthenticationException {
		try {
			// The boolean comes from the server as is; this method gives it no meaning of its own.
			return appl.deleteSetting(getToken(), name, section, isLong);

		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return appl.deleteSetting(getToken(), name, section, isLong);
				}

				catch (SaRMIAuthenticationException r1) {
					throw new SaAuthenticationException(r1.getMessage());
				}

				catch (RemoteException r2) {
					throw new SaSystemException(r2.getMessage());
				}

			}
			throw new SaSystemException(e.getMessage());
		}

	}

	@Override
	public void setLocale(Locale local) throws SaSystemException, SaAuthenticationException {
		try {
			// Sent with the current token, so the locale is set for the session the server knows
			// by that token.
			appl.setLocale(getToken(), local);

		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					appl.setLocale(getToken(), local);
				} catch (SaRMIAuthenticationException r1) {
					throw new SaAuthenticationException(r1.getMessage());
				} catch (RemoteException r2) {
					throw new SaSystemException(r2.getMessage());
				}
				return;
			}
			throw new SaSystemException(e.getMessage());
		}

	}

	/**
	 * Liest den user der gerade aktiv ist
	 * 
	 * @return Der aktuelle user
	 * @throws SaSystemException
	 * @throws SaAuthenticationException
	 */
	@Override
	public WorkflowMember getMembers() throws SaSystemException, SaAuthenticationException {
		try {
			// Takes no member argument; the token alone identifies the session whose member is
			// returned.
			return appl.getMembers(getToken());

		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return appl.getMembers(getToken());
				} catch (SaRMIAuthenticationException r1) {
					throw new SaAuthenticationException(r1.getMessage());
				} catch (RemoteException r2) {
					throw new SaSystemException(r2.getMessage());
				}
			}
			throw new SaSystemException(e.getMessage());
		}

	}

	@Override
	public WorkflowMember getMember(WorkflowMember member, int depth, String filter) throws SaSystemException,
			SaAuthenticationException {
		try {
			// member, depth and filter are passed through unchanged; this client neither checks
			// depth nor filter.
			return appl.getMember(getToken(), member, depth, filter);

		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return appl.getMember(getToken(), member, depth, filter);
				} catch (SaRMIAuthenticationException r1) {
					throw new SaAuthenticationException(r1.getMessage());
				} catch (RemoteException r2) {
					throw new SaSystemException(r2.getMessage());
				}
			}
			throw new SaSystemException(e.getMessage());
		}

	}

	@Override
	public List<String> getSystemFiles(SystemFileKind kind, String filter) throws SaSystemException,
			SaAuthenticationException {

		try {
			// kind and filter choose the file names on the server; the list is returned without
			// changes.
			return appl.getSystemFiles(this.getToken(), kind, filter);
		}

		catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return appl.getSystemFiles(this.getToken(), kind, filter);
				} catch (SaRMIAuthenticationException r1) {
					throw new SaAuthenticationException(r1.getMessage());
				} catch (RemoteException r2) {
					throw new SaSystemException(r2.getMessage());
				}
			}
			throw new SaSystemException(e.getMessage());
		}

	}

	@Override
	public void storeBpmn(BpmnImportDescription bpmnDescription, BpmnImportCallback callback)
			throws SaSystemException, SaAuthenticationException {

		try {
			// The callback object is passed to the server as an argument of the call.
			appl.storeBpmn(this.getToken(), bpmnDescription, callback);
		}

		catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					appl.storeBpmn(this.getToken(), bpmnDescription, callback);
				} catch (SaRMIAuthenticationException r1) {
					throw new SaAuthenticationException(r1.getMessage());
				} catch (RemoteException r2) {
					throw new SaSystemException(r2.getMessage());
				}
			} else {
				// Written as if/else rather than falling through, with the same outcome as the
				// other methods.
				throw new SaSystemException(e.getMessage());
			}
		}
	}

	@Override
	public void changePassword(String user, String oldPassword, String client, String newPassword)
			throws SaAuthenticationException, SaSystemException {
		try {
			// No token is sent: user, client and both passwords are sent directly, so this works
			// without a logged-on session, and there is no re-logon retry.
			appl.changePassword(user, oldPassword, client, newPassword);
		} catch (SaRMIAuthenticationException r1) {
			throw new SaAuthenticationException(r1.getMessage());
		} catch (RemoteException r2) {
			// RMI hands the server's authentication failure over as a ServerException's cause.
			if (r2.getCause() instanceof SaRMIAuthenticationException) {
				// Only the message is kept; the original server exception is not attached.
				throw new SaAuthenticationException(r2.getCause().getMessage());
			}
			throw new SaSystemException(r2.getMessage());
		}
	}

	@Override
	public List<UsersRights> getAuthorizedUsers(String hDoc, String rights, MatchKind match)
			throws SaAuthenticationException, SaSystemException {

		try {
			// hDoc, rights and match are forwarded unchanged to the server.
			return appl.getAuthorizedUsers(this.getToken(), hDoc, rights, match);
		}

		catch (RemoteException e) {

			if (reLogonAfterConnectionFailure(e)) {
				try {
					return appl.getAuthorizedUsers(this.getToken(), hDoc, rights, match);
				} catch (SaRMIAuthenticationException r1) {
					throw new SaAuthenticationException(r1.getMessage());
				} catch (RemoteException r2) {
					throw new SaSystemException(r2.getMessage());
				}
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	@Override
	public int getArchivedSize(String hDoc) throws SaAuthenticationException, SaSystemException {
		try {
			// The size is the server's int value for hDoc, returned as is.
			return appl.getArchivedSize(this.getToken(), hDoc);
		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return appl.getArchivedSize(this.getToken(), hDoc);
				} catch (SaRMIAuthenticationException r1) {
					throw new SaAuthenticationException(r1.getMessage());
				} catch (RemoteException r2) {
					throw new SaSystemException(r2.getMessage());
				}
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	@Override
	public void storeSystemFile(SystemFileKind kind, String name, InputStream data) throws SaSystemException,
			SaAuthenticationException {
		// Declared outside the try so the retry in the catch can send the same bytes again; the
		// stream is consumed by then and cannot be read twice.
		byte[] buffArray = null;
		try {
			List<Byte> buffer = new ArrayList<Byte>();
			int content = 0;
			// Reads one byte per call until end of stream (-1). An empty stream yields a
			// zero-length array, which is still sent. The stream is not closed here.
			while ((content = data.read()) != -1) {
				buffer.add((byte) content);
			}
			// Copies the boxed bytes into a primitive array. Example: reads returning 1, 255, 16
			// give the bytes 1, -1, 16, because the cast to byte keeps the low 8 bits.
			buffArray = new byte[buffer.size()];
			int i = 0;
			for (Byte b : buffer)
				buffArray[i++] = b;
			// A RemoteException can only arise here, after buffArray is filled, so the retry never
			// sends null.
			appl.storeSystemFile(this.getToken(), kind, name, buffArray);

		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					// Resends the buffered bytes with the token of the session after re-logon.
					appl.storeSystemFile(this.getToken(), kind, name, buffArray);
				} catch (SaRMIAuthenticationException r1) {
					throw new SaAuthenticationException(r1.getMessage());
				} catch (RemoteException r2) {
					throw new SaSystemException(r2.getMessage());
				}
			} else {
				throw new SaSystemException(e.getMessage());
			}
		} catch (IOException e) {
			// A read failure ends the method before anything is sent.
			throw new SaSystemException(e.getMessage());
		}

	}

	@Override
	public InputStream loadSystemFile(SystemFileKind kind, String name) throws SaSystemException,
			SaAuthenticationException {

		try {
			// The whole file arrives as one byte array and is held in memory before being wrapped.
			byte[] buffArray = appl.loadSystemFile(this.getToken(), kind, name);
			// The returned stream reads from memory, so closing it releases no server or network
			// resource.
			return new ByteArrayInputStream(buffArray);

		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					byte[] buffArray = appl.loadSystemFile(this.getToken(), kind, name);
					return new ByteArrayInputStream(buffArray);
				} catch (SaRMIAuthenticationException r1) {
					throw new SaAuthenticationException(r1.getMessage());
				} catch (RemoteException r2) {
					throw new SaSystemException(r2.getMessage());
				}
			} else {
				throw new SaSystemException(e.getMessage());
			}
		}

	}

	@Override
	public String getRMIVersion() throws SaSystemException {
		try {
			// Qualified java.rmi.RemoteException names the same type as the imported
			// RemoteException.
			return appl.getRMIVersion();
		} catch (java.rmi.RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return appl.getRMIVersion();
				} catch (java.rmi.RemoteException r) {
					throw new SaSystemException(e.getMessage());
				}
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	@Override
	public String resolveLatestHdoc(String oldHdoc) throws SaSystemException, SaAuthenticationException {

		try {
			// Maps an older hDoc to the latest one on the server; the string is returned unchanged
			// from the server.
			return appl.resolveLatestHdoc(this.getToken(), oldHdoc);
		}

		catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return appl.resolveLatestHdoc(this.getToken(), oldHdoc);
				}

				catch (SaRMIAuthenticationException r1) {
					throw new SaAuthenticationException(r1.getMessage());
				} catch (RemoteException r2) {
					throw new SaSystemException(r2.getMessage());
				}
			} else {
				throw new SaSystemException(e.getMessage());
			}
		}
	}

	@Override
	public <T extends Serializable> T invoke(Operation<T> operation) throws SaSystemException,
			SaAuthenticationException {

		try {
			// Because of erasure the result type is unchecked. A result of the wrong type fails with
			// ClassCastException at the caller's use site, not here.
			return appl.invoke(this.getToken(), operation);
		}

		catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					// The same operation object is sent again on retry, so the server may receive
					// it twice if the first call got through before the connection failed.
					return appl.invoke(this.getToken(), operation);
				} catch (SaRMIAuthenticationException r1) {
					throw new SaAuthenticationException(r1.getMessage());
				}

				catch (RemoteException r2) {
					throw new SaSystemException(r2.getMessage());
				}
			} else {
				// Unlike most methods here, the RemoteException is kept as cause of the
				// SaSystemException.
				throw new SaSystemException(e.getMessage(), e);
			}
		}

	}

	@Override
	public void sendBarcode(String indexMask, String docUid, String contentRep, String sid, String docType,
			String value, int mandant) throws SaSystemException, SaAuthenticationException {

		try {
			// All barcode fields and the numeric tenant are passed through unchanged along with
			// the token.
			appl.sendBarcode(this.getToken(), indexMask, docUid, contentRep, sid, docType, value, mandant);
		}

		catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					appl.sendBarcode(this.getToken(), indexMask, docUid, contentRep, sid, docType, value, mandant);
				} catch (SaRMIAuthenticationException r1) {
					throw new SaAuthenticationException(r1.getMessage());
				}

				catch (RemoteException r2) {
					throw new SaSystemException(r2.getMessage());
				}
			} else {
				throw new SaSystemException(e.getMessage());
			}
		}

	}

	@Override
	public List<SaRMIServerInfo> getServerInfos() {

		// Comes from the process-wide connection handler, not from this instance's session, so it
		// needs no logon and throws nothing checked.
		return SaRMIConnectionHandler.getInstance().getServerInfos();
	}

	@Override
	public int getLicenseCount(int type) throws SaSystemException {

		try {
			// No re-logon retry: a connection failure turns directly into SaSystemException.
			return sysConnector.getLicenseCount(type);
		}

		catch (RemoteException r) {
			throw new SaSystemException(r.getMessage());
		}

	}

	@Override
	public boolean setUsedLicense(int type, int count) throws SaSystemException {

		try {
			// The boolean result is the server's answer for the given license type and count; this
			// method adds no check of its own.
			return sysConnector.setUsedLicense(type, count);
		} catch (RemoteException r) {
			throw new SaSystemException(r.getMessage());

		}
	}

	@Override
	public void setEventsEnabled(boolean enabled) throws SaSystemException, SaAuthenticationException {

		try {
			appl.setEventsEnabled(this.getToken(), enabled);
		} catch (RemoteException e) {

			// Inverted form of the usual check: without a successful re-logon the original failure
			// is thrown at once.
			if (!reLogonAfterConnectionFailure(e)) {
				throw new SaSystemException(e.getMessage());
			}
			// The single retry uses the token read again after re-logon.
			try {
				appl.setEventsEnabled(this.getToken(), enabled);
			} catch (SaRMIAuthenticationException r1) {
				throw new SaAuthenticationException(r1.getMessage());
			} catch (RemoteException r2) {
				throw new SaSystemException(r2.getMessage());
			}
		}

	}

	@Override
	public boolean getEventsEnabled() throws SaSystemException, SaAuthenticationException {
		try {
			// Same retry scheme as setEventsEnabled, returning the server's flag.
			return appl.getEventsEnabled(this.getToken());
		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return appl.getEventsEnabled(this.getToken());
				} catch (SaRMIAuthenticationException r1) {
					throw new SaAuthenticationException(r1.getMessage());
				} catch (RemoteException r2) {
					throw new SaSystemException(r2.getMessage());
				}
			} else {
				throw new SaSystemException(e.getMessage());
			}
		}
	}

	@Override
	public DDC getDDC(String ddcName) throws SaSystemException, SaAuthenticationException {

		try {
			// The DDC object for ddcName comes straight from the server; the name is not checked
			// here.
			return appl.getDDC(this.getToken(), ddcName);
		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return appl.getDDC(this.getToken(), ddcName);
				} catch (SaRMIAuthenticationException r1) {
					throw new SaAuthenticationException(r1.getMessage());
				} catch (RemoteException r2) {
					throw new SaSystemException(r2.getMessage());
				}
			}
			throw new SaSystemException(e.getMessage());
		}

	}

}
