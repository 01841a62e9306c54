package com.sydador.settings;

import java.io.Serializable;

/**
 * A named value in a section of the settings, either system-wide or the current user's.
 */
public class Setting implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String section;
	private final String value;
	private final boolean system;

	/**
	 * @param system true for a system setting, false for one of the current user
	 */
	public Setting(String name, String section, String value, boolean system) {
		this.name = name;
		this.section = section;
		this.value = value;
		this.system = system;
	}

	public String getName() {
		return name;
	}

	public String getSection() {
		return section;
	}

	public String getValue() {
		return value;
	}

	public boolean isSystem() {
		return system;
	}
}
