package com.sydador.common.lang.format;

/**
 * Builds toString texts of the form {@code Type[super, key=value, ...]}.
 */
public final class ToStringFormatter {

	private ToStringFormatter() {
	}

	/**
	 * @param type the class whose simple name starts the text
	 * @param superString the toString of the super class, or null
	 * @param keyValues alternating names and values
	 */
	public static String format(Class<?> type, String superString, Object... keyValues) {
		final StringBuilder sb = new StringBuilder(type.getSimpleName()).append('[');
		String separator = "";
		if (superString != null) {
			sb.append(superString);
			separator = ", ";
		}
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			sb.append(separator).append(keyValues[i]).append('=').append(keyValues[i + 1]);
			separator = ", ";
		}
		return sb.append(']').toString();
	}
}
