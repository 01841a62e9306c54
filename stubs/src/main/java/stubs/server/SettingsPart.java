/*
 * Part of the stand-in document server (test classpath only): document classes, settings, user
 * settings and the sessions' locales.
 */
package stubs.server;

import com.sydador.intf.DDC;
import com.sydador.intf.SaFieldDescription;
import com.sydador.intf.SaUserSetting;
import com.sydador.intf.SaUserSettingType;
import com.sydador.settings.PropertyWrapper;
import com.sydador.settings.Setting;
import com.sydador.settings.SettingSearchInfo;
import com.sydador.settings.SettingSearchResult;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class SettingsPart {

	private final Store store;
	/** "user|accessKey" to the user's setting */
	private final Map<String, SaUserSetting> userSettings = new ConcurrentHashMap<>();
	/** "section|name" to the setting */
	private final Map<String, Setting> settings = new ConcurrentHashMap<>();
	private final Map<Integer, Locale> locales = new ConcurrentHashMap<>();

	SettingsPart(Store store) {
		this.store = store;
	}

	public SaFieldDescription[] getFieldDescriptions(int token, String ddcName) throws RemoteException {
		store.session(token);
		return store.fields(ddcName);
	}

	public String[] loadDDCNames(int token) throws RemoteException {
		store.session(token);
		return names("DOCUMENT");
	}

	public String[] loadFolderDDCNames(int token) throws RemoteException {
		store.session(token);
		return names("FOLDER");
	}

	public String loadWorkflowDDCName() throws RemoteException {
		final String[] names = names("WORKFLOW");
		return names.length == 0 ? null : names[0];
	}

	private String[] names(String kind) throws RemoteException {
		final List<String> names = new ArrayList<>();
		for (Map<String, Object> row : store.query("SELECT NAME FROM DDC WHERE KIND = ? ORDER BY NAME", kind)) {
			names.add((String) row.get("NAME"));
		}
		return names.toArray(new String[0]);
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
}
