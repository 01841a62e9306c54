package com.sydador.settings;

import com.sydador.intf.SaUserSettingType;

import java.util.Properties;

/**
 * A user setting entry of type {@link SaUserSettingType.TYPE#PROPERTIES}: a set of properties.
 */
public class PropertyWrapper extends SaUserSettingType {

	private static final long serialVersionUID = 1L;

	private final Properties properties;

	public PropertyWrapper(Properties properties) {
		this.properties = properties;
	}

	public Properties getProperties() {
		return properties;
	}
}
