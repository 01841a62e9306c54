package com.sydador.connector.ldap;

import javax.naming.ldap.Control;

/**
 * Connection request control that asks the directory for a fast bind: the bind only checks the
 * credentials. It is not critical, so a directory that does not know it ignores it and binds as usual.
 */
public class ConnectionControl implements Control {

	private static final long serialVersionUID = 1L;

	/**
	 * The fast bind control's OID.
	 */
	private static final String OID = "1.2.840.113556.1.4.1781";

	@Override
	public String getID() {
		return OID;
	}

	@Override
	public boolean isCritical() {
		return false;
	}

	/**
	 * @return null, the control has no value
	 */
	@Override
	public byte[] getEncodedValue() {
		return null;
	}
}
