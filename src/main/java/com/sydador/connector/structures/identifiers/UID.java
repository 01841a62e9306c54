/*
 * Wraps a row identifier string; null becomes empty, so get never returns null and NO_UID reports
 * itself invalid.
 */
package com.sydador.connector.structures.identifiers;

public class UID implements ID<String> {

	public static final UID NO_UID = new UID(null);
	
	private final String sysrowid;
	
	protected UID(String sysrowid) {
		this.sysrowid = (sysrowid != null) ? sysrowid : "";
	}

	public boolean valid() {
		return ((sysrowid != null) && (sysrowid.length() > 0));
	}
	
	public String get() {
		return sysrowid;
	}
	
}
