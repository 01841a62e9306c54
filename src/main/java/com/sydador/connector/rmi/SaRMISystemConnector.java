/*
 * Client side of one broker: the constructor looks up the SaRMISystem object in the broker's RMI
 * registry, over SSL sockets when the server info asks for them, loads the ApplicationServer
 * settings section, and fetches the entity map and feature set once. The other methods pass calls
 * through to that remote object, caching field descriptions per table, DDC names per mandant and
 * settings per section in maps that live as long as the connector. Access, remote and not-bound
 * failures during construction are rethrown as SaSystemException, which SaRMIServerInfo turns into
 * the STOPPED state.
 */
package com.sydador.connector.rmi;

import com.sydador.exception.SaSystemException;
import com.sydador.intf.SaFieldDescription;
import com.sydador.intf.SaSystemSetting;
import com.sydador.jni.SaJNIFeatures;
import com.sydador.rmi.SaFeature;
import com.sydador.rmi.SaFeatureImpl;
import com.sydador.rmi.common.SaRMISystemCommand;

import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.rmi.ssl.SslRMIClientSocketFactory;

import org.apache.log4j.Logger;

public class SaRMISystemConnector {
	private static final Logger LOGGER = Logger.getLogger(SaRMISystemConnector.class);
	
	private SaRMISystemCommand sysCommand = null;
	private Map<String, SaFieldDescription[]> fieldList = new HashMap<String, SaFieldDescription[]>();
	private Map<String, Properties> configuration = new ConcurrentHashMap<String, Properties>();
	private Map<String, String[]> ddcNames = new HashMap<String, String[]>();
	private Map<String, String> hibernateMap = new HashMap<String, String>();
	// only set when the server info requires SSL
	private RMIClientSocketFactory socketFactory = null;
	private Registry registry;
	
	
	private final SaRMIServerInfo info;
	private final SaJNIFeatures features ;

	public SaRMISystemConnector(SaRMIServerInfo serverInfo) throws SaSystemException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Start SaRMISystemConnector object constructor.");
		}
		try {
			info = serverInfo;
			if (info.isWithSsl()) {
				socketFactory = new SslRMIClientSocketFactory();
			}
			// A null factory means plain sockets; getRegistry only builds a stub, so the lookup
			// below is the first remote call.
			registry = LocateRegistry.getRegistry(info.getName(), info.getPort(), socketFactory);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Try to look up SaRMIApplication");
			}
			// look up the remote system object
			sysCommand = (SaRMISystemCommand) registry.lookup("SaRMISystem");
			// load the ApplicationServer settings
			
			loadSettings();
			
			// The entity map is read once here and getHibernateEntitymap returns this same map.
			hibernateMap = sysCommand.getHibernateEntitymap();
			// get Features from the server
			features = sysCommand.getFeatures();
		}
		catch (final AccessException e) {

			throw new SaSystemException(e.getMessage(), e);
		}
		catch (final RemoteException e) {

			throw new SaSystemException(e.getMessage(), e);
		}
		catch (final NotBoundException e) {

			throw new SaSystemException(e.getMessage(), e);
		}
	}
	
	/**
	 * The cache key is the table name alone, so the result fetched for the first mandant is
	 * returned for every later mandant.
	 */
	private SaFieldDescription[] getFields(String tableName, String mandant)
			throws RemoteException {
		if (fieldList.containsKey(tableName)) {

			// field descriptions are cached per table
			return fieldList.get(tableName);

		}
		SaFieldDescription[] fields = sysCommand.getFieldDescriptions(
				tableName, mandant);
		final List<SaFieldDescription> filteredFields = new ArrayList<SaFieldDescription>();

		for (final SaFieldDescription field : fields) {

			filteredFields.add(field);
		}

		// The copy loop keeps every field, so the cached array has the same content in a new
		// array.
		fields = filteredFields.toArray(new SaFieldDescription[filteredFields.size()]);
		fieldList.put(tableName, fields);

		return fields;
	}
	
	public Map<String, SaFieldDescription[]> getFieldsDescriptionList() {
		// Returns the live cache map, not a copy.
		return fieldList;
	}
	
	public SaFieldDescription[] getFieldDescriptions(String ddcName, String mandant) throws RemoteException {
		return getFields(ddcName, mandant);
	}
	
	public String getRealDBName(String ddcName, String field, String mandant) throws RemoteException {
		if (sysCommand != null) {
			return sysCommand.getRealDBName(ddcName, field, mandant);
		}
		throw new RemoteException("Missing connections");
	}
	
	public String[] loadDDCNames(String mandant) throws RemoteException {
		// A null answer from the server is cached too, since containsKey is true for a null value.
		if (ddcNames.containsKey(mandant)) {
			return ddcNames.get(mandant);
		}
		if (sysCommand != null) {
			ddcNames.put(mandant, sysCommand.loadDDCNames(mandant));
			return ddcNames.get(mandant);
		}
		throw new RemoteException("Missing connections");
	}
	
	public final SaSystemSetting getSystemSetting(String key, String mandant) throws RemoteException {
		if (sysCommand != null) {
			return sysCommand.getSetting(key, mandant);
		}
		throw new RemoteException("Missing connections");
	}
	
	public Properties loadSettings() throws RemoteException {
		return loadSettings("ApplicationServer");
	}

	public Properties loadSettings(String section) throws RemoteException {
		if (sysCommand != null) {
			final Properties result = configuration.get(section);
			if (null != result) {

				// already cached
				return result;
			}
			// The first lookup without the lock is enough for a ConcurrentHashMap; the second,
			// under the lock, keeps two threads from both loading the same section.
			synchronized (configuration) {

				Properties result2 = configuration.get(section);
				if (null != result2) {

					// cached by another thread in the meantime
					return result2;
				}
				// load the section from the server
				result2 = sysCommand.loadSettings(section);
				
				if(null == result2){
					// A missing section fails the call, and during construction the connector
					// itself.
					throw new RemoteException("Configuration not found.");
				}
				// cache the settings for faster access
				configuration.put(section, result2);
				return result2;
			}
		}
		throw new RemoteException("Missing connections");
	}

	public Map<String, String> getHibernateEntitymap() throws RemoteException {
		return hibernateMap;
	}

	public SaRMISystemCommand getSaSystemCommand() {
		return sysCommand;
	}

	public List<String> getAllACLs(String mandant) throws RemoteException {
		if (sysCommand != null) {
			return sysCommand.getAllACLs(mandant);
		}
		throw new RemoteException("Missing connections");
	}

	public int getMandantIdForDDC(String mandant, String ddcName) throws RemoteException {
		if (sysCommand != null) {
			return sysCommand.getMandantIdForDDC(mandant, ddcName);
		}
		throw new RemoteException("Missing connections");
	}
	
	public String getBrokerName() {
		return info.getName();
	}
	
	public int getBrokerPort() {
		return info.getPort();
	}
	
	public RMIClientSocketFactory getSocketFactory() {
		return socketFactory;
	}
	
	public Registry getRegistry() {
		return registry;
	}
	
	public void setStopped() {
		// Marks the owning entry STOPPED so the next heartbeat tries to restart it.
		info.setStopped();
	}
	
	public SaRMIServerInfo getServerInfo() {
		return info;
	}
	
	public SaFeature getFeatures() {
		// Wraps the features fetched at construction in a new object on every call.
		return new SaFeatureImpl(features);
	}
	
	public int getLicenseCount(int type) throws RemoteException {
		return sysCommand.getLicenseCount(type);
	}
	
	public boolean setUsedLicense(int type, int count) throws RemoteException {
		return sysCommand.setUsedLicense(type, count);
	}

}
