package com.sydador.settings;

import java.io.Serializable;

/**
 * What searchSettings looks for: the settings of one section whose names start with a prefix.
 */
public class SettingSearchInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String section;
	private final String namePrefix;
	private final boolean system;

	/**
	 * @param section the section, required
	 * @param namePrefix the start of the names; null or empty for every name
	 * @param system true for system settings, false for those of the current user
	 */
	public SettingSearchInfo(String section, String namePrefix, boolean system) {
		this.section = section;
		this.namePrefix = namePrefix;
		this.system = system;
	}

	public String getSection() {
		return section;
	}

	public String getNamePrefix() {
		return namePrefix;
	}

	public boolean isSystem() {
		return system;
	}

	/**
	 * A search needs a section.
	 */
	public boolean isValid() {
		return section != null && !section.isEmpty();
	}
}
