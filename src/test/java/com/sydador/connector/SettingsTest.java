/*
 * Tests licence counters, document class definitions, system and user settings, and a user-level
 * release switch. Each test uses its own connector from StandIn. The last test shows that a user
 * setting stored by one user leaves another user's value unchanged.
 */
package com.sydador.connector;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydador.exception.SaSystemException;
import com.sydador.intf.SaFieldDescription;
import com.sydador.intf.SaUserSetting;
import com.sydador.settings.PropertyWrapper;
import com.sydador.settings.Setting;
import com.sydador.settings.SettingSearchInfo;

import java.sql.Types;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import testsupport.StandIn;

/**
 * J4 licences, J5 document classes and J6 settings.
 */
class SettingsTest {

	@Test
	void licenceCountsAreKeptUpToTheLicensedNumber() throws Exception {
		final SaClassicConnector connector = StandIn.connector();
		// Licence 1 is set to 3 and licence 4 to 2; both calls report success.
		assertTrue(connector.setUsedLicense(1, 3));
		assertTrue(connector.setUsedLicense(4, 2));
		assertEquals(3, connector.getLicenseCount(1));
		assertEquals(2, connector.getLicenseCount(4));
		// Raising licence 4 to 3 is refused: the call returns false and the count stays at 2.
		assertFalse(connector.setUsedLicense(4, 3));
		assertEquals(2, connector.getLicenseCount(4));
	}

	@Test
	void documentClassesAndTheirFields() throws Exception {
		final SaClassicConnector connector = StandIn.logon("alice", "wonderland");
		assertArrayEquals(new String[] { "CONTRACT", "INVOICE" }, connector.getDefinitions());
		final SaFieldDescription[] fields = connector.getDBDefinition("INVOICE");
		// Index 1 of INVOICE's fields is NUMBER: mandatory, of SQL type INTEGER. The next field is
		// optional.
		assertEquals("NUMBER", fields[1].getName());
		assertTrue(fields[1].isMandatory());
		assertEquals(Types.INTEGER, fields[1].getType());
		assertFalse(fields[2].isMandatory());
		assertEquals("CONTRACT", connector.getDDC("CONTRACT").getName());
		assertEquals(5, connector.getDDC("CONTRACT").getFieldDescriptions().length);
		// An unknown class fails with a system error, while an empty name is rejected as an
		// illegal argument.
		assertThrows(SaSystemException.class, () -> connector.getDBDefinition("NO_SUCH_CLASS"));
		assertThrows(IllegalArgumentException.class, () -> connector.getDDC(""));
	}

	@Test
	void settingsAreStoredSearchedAndDeleted() throws Exception {
		final SaClassicConnector alice = StandIn.logon("alice", "wonderland");
		assertEquals("Sydador Test", alice.getSystemSetting("Company").getValue());
		alice.setSetting(new Setting("color", "ui", "blue", false));
		alice.setSetting(new Setting("columns", "ui", "4", false));
		alice.setSetting(new Setting("timeout", "net", "30", true));
		assertEquals("blue", alice.getSetting("color", "ui", false).getValue());
		// Searching group "ui" for "co" matches color and columns; timeout is in group "net".
		assertEquals(2, alice.searchSettings(new SettingSearchInfo("ui", "co", false)).getSettings().size());
		assertTrue(alice.deleteSetting("color", "ui", false));
		// A second delete finds nothing and returns false.
		assertFalse(alice.deleteSetting("color", "ui", false));
		assertNull(alice.getSetting("color", "ui", false));
		assertThrows(IllegalArgumentException.class, () -> alice.getSetting("", "ui", false));
		alice.setLocale(Locale.GERMAN);

		assertTrue(alice.isReleaseActive());
		final Properties mine = new Properties();
		mine.setProperty("Use", "false");
		// The setting is stored for alice only.
		alice.setUserSetting(new SaUserSetting("PROPERTIES|Release", new PropertyWrapper(mine)));
		final SaUserSetting stored = alice.getUserSetting("PROPERTIES|Release");
		assertEquals("false", ((PropertyWrapper) stored.getEntry(PropertyWrapper.class)).getProperties().get("Use"));
		final SaUserSetting bobs = StandIn.logon("bob", "builder").getUserSetting("PROPERTIES|Release");
		// Bob still reads Use as "true", so alice's change did not affect his value.
		assertEquals("true", ((PropertyWrapper) bobs.getEntry(PropertyWrapper.class)).getProperties().get("Use"));
	}
}
