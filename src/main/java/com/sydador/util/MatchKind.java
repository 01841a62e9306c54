package com.sydador.util;

/**
 * How the user filter of getAuthorizedUsers is matched against user names (ignoring case).
 */
public enum MatchKind {
	/** The user name equals the filter. */
	EXACT,
	/** The user name starts with the filter. */
	PREFIX,
	/** The user name contains the filter. */
	CONTAINS
}
