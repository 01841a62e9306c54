package com.sydador.common.lang.string;

/**
 * Checks of strings.
 */
public final class Strings {

	private Strings() {
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/** True for null, empty and whitespace only. */
	public static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}
}
