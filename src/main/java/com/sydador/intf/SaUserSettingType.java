package com.sydador.intf;

import java.io.Serializable;

/**
 * Base of the entries a user setting holds. A setting's access key is "&lt;TYPE&gt;|&lt;name&gt;",
 * e.g. "PROPERTIES|Release".
 */
public abstract class SaUserSettingType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The kinds of user setting.
	 */
	public enum TYPE {
		/** Entries are {@link com.sydador.settings.PropertyWrapper}s. */
		PROPERTIES
	}
}
