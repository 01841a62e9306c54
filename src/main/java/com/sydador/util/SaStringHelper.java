package com.sydador.util;

import java.util.Locale;

/**
 * String helpers that do not depend on the default locale.
 */
public final class SaStringHelper {

	private SaStringHelper() {
	}

	/**
	 * Upper-cases by the Unicode rules alone, whatever the default locale (e.g. "i" gives "I" also in a
	 * Turkish locale).
	 */
	public static String toUpperCaseUnicode(String value) {
		return value.toUpperCase(Locale.ROOT);
	}
}
