package com.sydador.config;

import com.sydador.config.SaJMXConstants.ConfigKey;
import com.sydador.config.SaJMXConstants.ConfigVariant;
import com.sydador.rmi.common.SaRMISystemCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * JVM-wide configuration made of sections named by {@link ConfigKey}.
 * <ul>
 * <li>CC_BASIC and CC_LOG4J: set by {@link #setConfigType(ConfigVariant, Object)} with the CC variant, from a
 * properties file or from given Properties; CC_LOG4J holds their log4j.* entries.</li>
 * <li>BACKEND: the server's "ApplicationServer" settings, see {@link #newBackendProperties}.</li>
 * <li>RMI_BASIC: the server side's settings, put in with {@link #setProperties(ConfigKey, Properties)}.</li>
 * <li>SYSTEM: always the JVM's system properties.</li>
 * </ul>
 * Values are read trimmed; an empty value counts as not set.
 */
public final class SaJMXConfiguration {
	private static final Logger LOGGER = Logger.getLogger(SaJMXConfiguration.class);
	/** The file read by the CC variant when no path is given. */
	private static final String DEFAULT_CONFIG_FILE = "sydador.properties";
	private static final String LOG4J_PREFIX = "log4j.";
	private static final SaJMXConfiguration INSTANCE = new SaJMXConfiguration();

	private final Map<ConfigKey, Properties> sections = new ConcurrentHashMap<ConfigKey, Properties>();
	private volatile ConfigVariant configType = ConfigVariant.NONE;

	private SaJMXConfiguration() {
	}

	public static SaJMXConfiguration getInstance() {
		return INSTANCE;
	}

	public ConfigVariant getConfigType() {
		return configType;
	}

	/**
	 * Chooses the variant. CC fills CC_BASIC and CC_LOG4J from the source; NONE removes them again.
	 *
	 * @param variant the variant
	 * @param source for CC: the Properties to use, or the path of a properties file (null or empty:
	 *            "sydador.properties"), looked up in the file system, then on the class path
	 * @throws FileNotFoundException if the properties file is found in neither place; the variant is then
	 *             left unchanged
	 */
	public synchronized void setConfigType(ConfigVariant variant, Object source) throws FileNotFoundException {
		if (variant == ConfigVariant.CC) {
			final Properties settings;
			if (source instanceof Properties) {
				settings = copy((Properties) source);
			} else {
				settings = load((String) source);
			}
			final Properties log4j = new Properties();
			for (String name : settings.stringPropertyNames()) {
				if (name.startsWith(LOG4J_PREFIX)) {
					log4j.setProperty(name, settings.getProperty(name));
				}
			}
			sections.put(ConfigKey.CC_BASIC, settings);
			sections.put(ConfigKey.CC_LOG4J, log4j);
		} else {
			sections.remove(ConfigKey.CC_BASIC);
			sections.remove(ConfigKey.CC_LOG4J);
		}
		configType = variant;
		LOGGER.info("configuration variant: " + variant);
	}

	private static Properties load(String path) throws FileNotFoundException {
		final String name = path == null || path.isEmpty() ? DEFAULT_CONFIG_FILE : path;
		final File file = new File(name);
		InputStream in;
		if (file.isFile()) {
			in = new FileInputStream(file);
		} else {
			in = SaJMXConfiguration.class.getClassLoader().getResourceAsStream(name);
			if (in == null) {
				throw new FileNotFoundException(name + " (neither a file nor on the class path)");
			}
		}
		final Properties result = new Properties();
		try {
			try {
				result.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read " + name, e);
		}
		LOGGER.info("configuration read from " + name);
		return result;
	}

	private static Properties copy(Properties source) {
		final Properties result = new Properties();
		for (String name : source.stringPropertyNames()) {
			result.setProperty(name, source.getProperty(name));
		}
		return result;
	}

	/**
	 * Replaces a section with a copy of the given properties (the server side uses it for RMI_BASIC). SYSTEM
	 * always reads the system properties and is not changed by this.
	 */
	public void setProperties(ConfigKey key, Properties properties) {
		sections.put(key, copy(properties));
	}

	/**
	 * Fills BACKEND with a copy of the server's "ApplicationServer" settings.
	 *
	 * @param sysCommand the server the settings were loaded from
	 * @param settings its "ApplicationServer" settings
	 */
	public void newBackendProperties(SaRMISystemCommand sysCommand, Properties settings) {
		sections.put(ConfigKey.BACKEND, copy(settings));
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("backend settings of " + sysCommand + ": " + settings.stringPropertyNames());
		}
	}

	private Properties section(ConfigKey key) {
		if (key == ConfigKey.SYSTEM) {
			return System.getProperties();
		}
		return sections.get(key);
	}

	public boolean hasSection(ConfigKey key) {
		return section(key) != null;
	}

	/**
	 * @return the trimmed value, or null if the section or the key is missing
	 */
	public String getProperty(ConfigKey key, String name) {
		final Properties properties = section(key);
		if (properties == null) {
			return null;
		}
		final String value = properties.getProperty(name);
		return value == null ? null : value.trim();
	}

	/**
	 * @return whether the key is set to a non-empty value
	 */
	public boolean hasProperty(ConfigKey key, String name) {
		final String value = getProperty(key, name);
		return value != null && !value.isEmpty();
	}

	/**
	 * @return the value as an int; the default when it is not set or not a number
	 */
	public int getIntProperty(ConfigKey key, String name, int defaultValue) {
		if (!hasProperty(key, name)) {
			return defaultValue;
		}
		return parseInt(getProperty(key, name), name, defaultValue);
	}

	/**
	 * @return true when the value is "true" (any case), the default when it is not set
	 */
	public boolean getBooleanProperty(ConfigKey key, String name, boolean defaultValue) {
		if (!hasProperty(key, name)) {
			return defaultValue;
		}
		return Boolean.parseBoolean(getProperty(key, name));
	}

	/**
	 * @return the non-empty, trimmed parts of the value between the delimiters; empty when it is not set
	 */
	public String[] getTokens(ConfigKey key, String name, String delimiters) {
		return tokens(getProperty(key, name), delimiters);
	}

	public int getNumberOfTokens(ConfigKey key, String name, String delimiters) {
		return getTokens(key, name, delimiters).length;
	}

	/**
	 * @return the first token of the value, e.g. "host" of "host:2000"; "" when there is none
	 */
	public String getFirstToken(String value, String delimiters) {
		final String[] tokens = tokens(value, delimiters);
		return tokens.length > 0 ? tokens[0] : "";
	}

	/**
	 * @return the second token of the value as an int, e.g. 2000 of "host:2000"; the default when there is no
	 *         second token or it is not a number
	 */
	public int getSecondIntToken(String value, String delimiters, int defaultValue) {
		final String[] tokens = tokens(value, delimiters);
		if (tokens.length < 2) {
			return defaultValue;
		}
		return parseInt(tokens[1], value, defaultValue);
	}

	private static String[] tokens(String value, String delimiters) {
		final List<String> result = new ArrayList<String>();
		if (value != null) {
			final StringTokenizer tokenizer = new StringTokenizer(value, delimiters);
			while (tokenizer.hasMoreTokens()) {
				final String token = tokenizer.nextToken().trim();
				if (!token.isEmpty()) {
					result.add(token);
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}

	private static int parseInt(String value, String name, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			LOGGER.warn("not a number in " + name + ": \"" + value + "\", using " + defaultValue);
			return defaultValue;
		}
	}

	/**
	 * Configures log4j with the section's properties when it holds log4j.* keys; otherwise log4j is left
	 * as it is.
	 */
	public void configureLog4j(ConfigKey key) {
		final Properties properties = section(key);
		if (properties != null) {
			for (String name : properties.stringPropertyNames()) {
				if (name.startsWith(LOG4J_PREFIX)) {
					PropertyConfigurator.configure(properties);
					LOGGER.info("log4j configured from " + key);
					return;
				}
			}
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("no log4j settings in " + key + ", log4j left as it is");
		}
	}
}
