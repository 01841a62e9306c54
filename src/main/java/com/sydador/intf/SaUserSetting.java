package com.sydador.intf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A setting of the current user, found by its access key ("&lt;TYPE&gt;|&lt;name&gt;").
 */
public class SaUserSetting implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String accessKey;
	private final List<SaUserSettingType> entries;

	public SaUserSetting(String accessKey, SaUserSettingType... entries) {
		this.accessKey = accessKey;
		this.entries = new ArrayList<SaUserSettingType>(Arrays.asList(entries));
	}

	public String getAccessKey() {
		return accessKey;
	}

	/**
	 * The first entry of the given class; null when there is none.
	 */
	public SaUserSettingType getEntry(Class<? extends SaUserSettingType> kind) {
		for (SaUserSettingType entry : entries) {
			if (kind.isInstance(entry)) {
				return entry;
			}
		}
		return null;
	}
}
