package com.sydador.rmi.common;

import com.sydador.intf.SaFieldDescription;
import com.sydador.intf.SaSystemInfo;
import com.sydador.intf.SaSystemSetting;
import com.sydador.jni.SaJNIFeatures;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The server's system object, bound as "SaRMISystem" in its RMI registry. Its calls need no
 * session; where a tenant matters it is passed as mandant.
 */
public interface SaRMISystemCommand extends Remote {

	/**
	 * Always carries a failover list (empty when there is none) and a maximum thread count above 0.
	 */
	SaSystemInfo getSystemInfo() throws RemoteException;

	SaJNIFeatures getFeatures() throws RemoteException;

	Map<String, String> getHibernateEntitymap() throws RemoteException;

	/**
	 * The settings of one section, e.g. "ApplicationServer"; null when the section is unknown.
	 */
	Properties loadSettings(String section) throws RemoteException;

	SaFieldDescription[] getFieldDescriptions(String tableName, String mandant) throws RemoteException;

	String getRealDBName(String ddcName, String field, String mandant) throws RemoteException;

	String[] loadDDCNames(String mandant) throws RemoteException;

	SaSystemSetting getSetting(String key, String mandant) throws RemoteException;

	List<String> getAllACLs(String mandant) throws RemoteException;

	int getMandantIdForDDC(String mandant, String ddcName) throws RemoteException;

	List<String> getLocks(String ddcName) throws RemoteException;

	List<String> getLocks(String ddcName, String mandant) throws RemoteException;

	int getLicenseCount(int type) throws RemoteException;

	boolean setUsedLicense(int type, int count) throws RemoteException;
}
