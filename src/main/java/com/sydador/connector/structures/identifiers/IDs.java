/*
 * Public static factories for RevisionUID and UID, whose constructors are protected.
 */
package com.sydador.connector.structures.identifiers;

public class IDs {

	private IDs() {
	}
	
	public static RevisionUID revision(String xhdoc) {
		return new RevisionUID(xhdoc);
	}
	
	public static UID uid(String sysrowid) {
		return new UID(sysrowid);
	}
	
}
