package com.sydador.common.lang.format;

/**
 * Builds exception messages of the form {@code message [key=value, ...]}.
 */
public final class ExceptionFormatter {

	private ExceptionFormatter() {
	}

	/**
	 * @param message the message
	 * @param keyValues alternating names and values that describe the failure
	 */
	public static String format(String message, Object... keyValues) {
		if (keyValues.length < 2) {
			return message;
		}
		final StringBuilder sb = new StringBuilder(message).append(" [");
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(keyValues[i]).append('=').append(keyValues[i + 1]);
		}
		return sb.append(']').toString();
	}
}
