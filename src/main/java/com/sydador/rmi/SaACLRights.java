package com.sydador.rmi;

import com.sydador.intf.SaDocAccessData;

import java.io.Serializable;
import java.util.Map;

/**
 * The rights the current user has through each of the ACLs asked for.
 */
public class SaACLRights implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, SaDocAccessData> rights;

	/**
	 * @param rights
	 *            the rights by ACL name (serializable values)
	 */
	public SaACLRights(Map<String, SaDocAccessData> rights) {
		this.rights = rights;
	}

	/**
	 * @return the rights through the ACL <code>aclName</code>, or null when it was not asked for
	 */
	public SaDocAccessData getRights(String aclName) {
		return rights.get(aclName);
	}
}
