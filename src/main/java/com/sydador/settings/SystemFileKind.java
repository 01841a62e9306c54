package com.sydador.settings;

/**
 * The kinds of system file the server stores; each kind is a store of its own.
 */
public enum SystemFileKind {
	TEMPLATE,
	SCRIPT,
	CONFIGURATION
}
