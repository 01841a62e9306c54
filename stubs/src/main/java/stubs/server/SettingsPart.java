/*
 * Part of the stand-in document server (test classpath only): document classes, settings, user
 * settings and the sessions' locales; system files, the users' information (the operations
 * GetCurrentUserInfo, SetCurrentUserPresent, UpdateCurrentUserInformation), the sessions' events
 * switch, and the client event log and custom events (FireCustomEvent) it received, kept in the
 * tables CLIENT_LOG and CUSTOM_EVENT (lookup.sql).
 */
package stubs.server;

import com.sydador.constants.SaConstants;
import com.sydador.intf.DDC;
import com.sydador.intf.MutableUserInformation;
import com.sydador.intf.SaFieldDescription;
import com.sydador.intf.SaUserInfo;
import com.sydador.intf.SaUserSetting;
import com.sydador.intf.SaUserSettingType;
import com.sydador.operations.events.FireCustomEvent;
import com.sydador.operations.user.GetCurrentUserInfo;
import com.sydador.operations.user.SetCurrentUserPresent;
import com.sydador.operations.user.UpdateCurrentUserInformation;
import com.sydador.rmi.serverexception.SaRMIGetNodeException;
import com.sydador.settings.PropertyWrapper;
import com.sydador.settings.Setting;
import com.sydador.settings.SettingSearchInfo;
import com.sydador.settings.SettingSearchResult;
import com.sydador.settings.SystemFileKind;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps per-user and per-session state in concurrent maps. User settings are keyed
 * "user|accessKey", settings "section|name", locales and event switches by token, system files by
 * kind and then name, and user information by user name. The constructor registers four operation
 * handlers with the shared Store. Two of them replace the stored SaUserInfo with a new one that
 * carries over the fields they leave unchanged. The FireCustomEvent handler writes one
 * CUSTOM_EVENT row and reports whether exactly one row changed. Most public methods first call
 * store.session(token), which throws SaRMIAuthenticationException for a token with no open
 * session.
 */
public final class SettingsPart {

	private final Store store;
	/** "user|accessKey" to the user's setting */
	private final Map<String, SaUserSetting> userSettings = new ConcurrentHashMap<>();
	/** "section|name" to the setting */
	private final Map<String, Setting> settings = new ConcurrentHashMap<>();
	private final Map<Integer, Locale> locales = new ConcurrentHashMap<>();
	/** the system files by kind and name */
	private final Map<SystemFileKind, Map<String, byte[]>> systemFiles = new ConcurrentHashMap<>();
	/** the users' information by user name */
	private final Map<String, SaUserInfo> userInfos = new ConcurrentHashMap<>();
	/** whether a session (by token) gets events; on until it switches them off */
	private final Map<Integer, Boolean> eventsEnabled = new ConcurrentHashMap<>();

	SettingsPart(Store store) {
		this.store = store;
		store.handle(GetCurrentUserInfo.class, (session, operation) -> userInfo(session.username()));
		store.handle(SetCurrentUserPresent.class, (session, operation) -> {
			final SaUserInfo info = userInfo(session.username());
			userInfos.put(info.getName(), new SaUserInfo(info.getName(), info.getEmail(), info.getAvatar(),
					operation.isPresent()));
			return true;
		});
		store.handle(UpdateCurrentUserInformation.class, (session, operation) -> {
			final SaUserInfo info = userInfo(session.username());
			final MutableUserInformation changes = operation.getChanges();
			userInfos.put(info.getName(), new SaUserInfo(info.getName(),
					changes.getEmail() == null ? info.getEmail() : changes.getEmail(),
					changes.getAvatar() == null ? info.getAvatar() : changes.getAvatar(), info.isPresent()));
			return true;
		});
		store.handle(FireCustomEvent.class, (session, operation) -> store.update(
				"INSERT INTO CUSTOM_EVENT (USERNAME, NAME, ATTRIBUTES) VALUES (?, ?, ?)", session.username(),
				operation.getName(), new TreeMap<>(operation.getAttributes()).toString()) == 1);
	}

	/** The user's information: none stored yet, only the name. */
	private SaUserInfo userInfo(String username) {
		return userInfos.getOrDefault(username, new SaUserInfo(username, null, null, false));
	}

	public SaFieldDescription[] getFieldDescriptions(int token, String ddcName) throws RemoteException {
		store.session(token);
		return store.fields(ddcName);
	}

	public String[] loadDDCNames(int token) throws RemoteException {
		store.session(token);
		return store.names("DOCUMENT");
	}

	public String[] loadFolderDDCNames(int token) throws RemoteException {
		store.session(token);
		return store.names("FOLDER");
	}

	public String loadWorkflowDDCName() throws RemoteException {
		final String[] names = store.names("WORKFLOW");
		return names.length == 0 ? null : names[0];
	}

	public DDC getDDC(int token, String ddcName) throws RemoteException {
		store.session(token);
		return new DDC(ddcName, store.fields(ddcName));
	}

	/**
	 * The user's setting; a "PROPERTIES|name" setting the user never stored holds the server's
	 * defaults of settings.properties ("UserSetting.name.key"), or no properties.
	 */
	public SaUserSetting getUserSetting(int token, String accessKey) throws RemoteException {
		final SaUserSetting setting = userSettings.get(store.session(token).username() + "|" + accessKey);
		final String properties = SaUserSettingType.TYPE.PROPERTIES.name() + "|";
		if (setting == null && accessKey.startsWith(properties)) {
			final Properties defaults = store.section("UserSetting." + accessKey.substring(properties.length()));
			return new SaUserSetting(accessKey, new PropertyWrapper(defaults == null ? new Properties() : defaults));
		}
		return setting;
	}

	public void setUserSetting(int token, SaUserSetting setting) throws RemoteException {
		userSettings.put(store.session(token).username() + "|" + setting.getAccessKey(), setting);
	}

	public Setting getSetting(int token, String name, String section, boolean checkRights) throws RemoteException {
		store.session(token);
		return settings.get(section + "|" + name);
	}

	public SettingSearchResult searchSettings(int token, SettingSearchInfo searchInfo) throws RemoteException {
		store.session(token);
		final String prefix = searchInfo.getNamePrefix() == null ? "" : searchInfo.getNamePrefix();
		final List<Setting> found = new ArrayList<>();
		for (Setting setting : settings.values()) {
			if (setting.getSection().equals(searchInfo.getSection()) && setting.isSystem() == searchInfo.isSystem()
					&& setting.getName().startsWith(prefix)) {
				found.add(setting);
			}
		}
		return new SettingSearchResult(found);
	}

	public void setSetting(int token, Setting setting) throws RemoteException {
		store.session(token);
		settings.put(setting.getSection() + "|" + setting.getName(), setting);
	}

	public boolean deleteSetting(int token, String name, String section, boolean checkRights) throws RemoteException {
		store.session(token);
		return settings.remove(section + "|" + name) != null;
	}

	public void setLocale(int token, Locale locale) throws RemoteException {
		store.session(token);
		locales.put(token, locale);
	}

	/** The names of the kind's system files that end with the filter (all for none), sorted. */
	public List<String> getSystemFiles(int token, SystemFileKind kind, String filter) throws RemoteException {
		store.session(token);
		final List<String> names = new ArrayList<>();
		for (String name : new TreeSet<>(files(kind).keySet())) {
			if (filter == null || name.endsWith(filter)) {
				names.add(name);
			}
		}
		return names;
	}

	public void storeSystemFile(int token, SystemFileKind kind, String name, byte[] content) throws RemoteException {
		store.session(token);
		files(kind).put(name, content);
	}

	public byte[] loadSystemFile(int token, SystemFileKind kind, String name) throws RemoteException {
		store.session(token);
		final byte[] content = files(kind).get(name);
		if (content == null) {
			throw new SaRMIGetNodeException("No system file " + name + " of the kind " + kind);
		}
		return content;
	}

	private Map<String, byte[]> files(SystemFileKind kind) {
		return systemFiles.computeIfAbsent(kind, k -> new ConcurrentHashMap<>());
	}

	public void setEventsEnabled(int token, boolean enabled) throws RemoteException {
		store.session(token);
		eventsEnabled.put(token, enabled);
	}

	public boolean getEventsEnabled(int token) throws RemoteException {
		store.session(token);
		return eventsEnabled.getOrDefault(token, true);
	}

	public void logClientEvent(int token, String hdoc, SaConstants.ProtoEvents event, String remark)
			throws RemoteException {
		store.update("INSERT INTO CLIENT_LOG (USERNAME, HDOC, EVENT, REMARK) VALUES (?, ?, ?, ?)",
				store.session(token).username(), hdoc, event == null ? null : event.name(), remark);
	}
}
