/*
 * Wraps a revision string, storing null as empty, so get never returns null and valid is false for
 * an unset value.
 */
package com.sydador.connector.structures.identifiers;

public class RevisionUID implements ID<String> {

	public static final RevisionUID NO_REVISION = new RevisionUID(null); 
	
	private final String xhdoc;
	
	protected RevisionUID(String xhdoc) {
		this.xhdoc = (xhdoc != null) ? xhdoc : "";
	}

	public boolean valid() {
		return ((xhdoc != null) && (xhdoc.length() > 0));
	}
	
	public String get() {
		return xhdoc;
	}
	
}
