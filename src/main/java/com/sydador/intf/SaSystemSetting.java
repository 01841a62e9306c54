/*
 * Immutable serializable pair of a setting's access key and its string value, both fixed at
 * construction.
 */
package com.sydador.intf;

import java.io.Serializable;

/**
 * A system-wide setting of the server.
 */
public class SaSystemSetting implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String accessKey;
	private final String value;

	/**
	 * Neither argument is checked, so null is stored as given.
	 */
	public SaSystemSetting(String accessKey, String value) {
		this.accessKey = accessKey;
		this.value = value;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public String getValue() {
		return value;
	}
}
