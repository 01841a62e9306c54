/*
 * Part of the stand-in document server (test classpath only): the object bound as "SaRMISystem",
 * with the server's load, features, settings and document classes.
 */
package stubs.server;

import com.sydador.intf.SaFailoverInfo;
import com.sydador.intf.SaFieldDescription;
import com.sydador.intf.SaSystemInfo;
import com.sydador.intf.SaSystemSetting;
import com.sydador.jni.SaJNIFeatures;
import com.sydador.rmi.common.SaRMISystemCommand;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Answers system calls from the shared Store without any session token. Thread counts, features,
 * licence limits and system settings come from keys of settings.properties, and document classes,
 * fields and ACLs come from database queries. Locks and licence counts come from the Store's maps.
 */
public final class SystemCommand implements SaRMISystemCommand {

	private final Store store;

	SystemCommand(Store store) {
		this.store = store;
	}

	/** Each open session holds one of the server's threads; the free ones are its semaphores. */
	@Override
	public SaSystemInfo getSystemInfo() {
		final int maxThreads = Integer.parseInt(store.settings.getProperty("System.maxThreads"));
		return new SaSystemInfo(maxThreads, maxThreads - store.sessions.size(),
				new SaFailoverInfo(new ArrayList<>(store.failovers)));
	}

	@Override
	public SaJNIFeatures getFeatures() {
		return new SaJNIFeatures(new HashSet<>(Arrays.asList(store.settings.getProperty("System.features").split(","))));
	}

	/** Document class names to their tables. */
	@Override
	public Map<String, String> getHibernateEntitymap() throws RemoteException {
		final Map<String, String> result = new HashMap<>();
		for (Map<String, Object> row : store.query("SELECT NAME FROM DDC")) {
			result.put((String) row.get("NAME"), (String) row.get("NAME"));
		}
		return result;
	}

	@Override
	public Properties loadSettings(String section) {
		return store.section(section);
	}

	@Override
	public SaFieldDescription[] getFieldDescriptions(String tableName, String mandant) throws RemoteException {
		return store.fields(tableName);
	}

	@Override
	public String getRealDBName(String ddcName, String field, String mandant) throws RemoteException {
		for (SaFieldDescription description : store.fields(ddcName)) {
			if (description.getName().equalsIgnoreCase(field)) {
				return description.getName();
			}
		}
		return null;
	}

	@Override
	public String[] loadDDCNames(String mandant) throws RemoteException {
		return store.names("DOCUMENT");
	}

	@Override
	public SaSystemSetting getSetting(String key, String mandant) {
		final String value = store.settings.getProperty("SystemSetting." + key);
		return value == null ? null : new SaSystemSetting(key, value);
	}

	@Override
	public List<String> getAllACLs(String mandant) throws RemoteException {
		return store.aclNames();
	}

	@Override
	public int getMandantIdForDDC(String mandant, String ddcName) throws RemoteException {
		store.kind(ddcName);
		return ((Number) store.query("SELECT MANDANT_ID FROM DDC WHERE UPPER(NAME) = UPPER(?)", ddcName).get(0)
				.get("MANDANT_ID")).intValue();
	}

	@Override
	public List<String> getLocks(String ddcName) {
		final List<String> locked = new ArrayList<>();
		store.locks.forEach((sysRowId, lock) -> {
			if (lock.ddcName().equalsIgnoreCase(ddcName)) {
				locked.add(sysRowId);
			}
		});
		return locked;
	}

	@Override
	public List<String> getLocks(String ddcName, String mandant) {
		return getLocks(ddcName);
	}

	@Override
	public int getLicenseCount(int type) {
		return store.usedLicenses.getOrDefault(type, 0);
	}

	/** Records the licences in use; a count above the licensed number of the type is refused. */
	@Override
	public boolean setUsedLicense(int type, int count) {
		if (count < 0 || count > Integer.parseInt(store.settings.getProperty("License." + type, "0"))) {
			return false;
		}
		store.usedLicenses.put(type, count);
		return true;
	}
}
