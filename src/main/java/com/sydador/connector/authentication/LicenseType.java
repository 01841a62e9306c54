package com.sydador.connector.authentication;

import java.io.Serializable;

/**
 * The kind of licence a session uses, by the int code the logon methods take. Every code is a
 * licence type; two types are equal when their codes are.
 */
public final class LicenseType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Licence of a technical user that only queries.
	 */
	public static final LicenseType QUERY = new LicenseType(4);

	private final int code;

	private LicenseType(int code) {
		this.code = code;
	}

	/**
	 * @return the licence type with the given code
	 */
	public static LicenseType from(int code) {
		return code == QUERY.code ? QUERY : new LicenseType(code);
	}

	/**
	 * @return the int code, as the licence counts use it
	 */
	public int code() {
		return code;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof LicenseType && ((LicenseType) obj).code == code;
	}

	@Override
	public int hashCode() {
		return code;
	}

	@Override
	public String toString() {
		return String.valueOf(code);
	}
}
