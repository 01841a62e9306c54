/*
 * Holds the settings one search found, in a list of its own.
 */
package com.sydador.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings a search found.
 */
public class SettingSearchResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Setting> settings;

	public SettingSearchResult(List<Setting> settings) {
		// Copies the given list, so later changes to it do not reach this result; a null list
		// throws NullPointerException.
		this.settings = new ArrayList<Setting>(settings);
	}

	public List<Setting> getSettings() {
		return settings;
	}
}
