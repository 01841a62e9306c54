/*
 * Makes event builders bound to one connector. newCustomEvent checks the name and returns a
 * builder whose attribute map grows with each call, until fire() wraps the name and that map in a
 * FireCustomEvent and invokes it on the connector.
 */
package com.sydador.connector.events;

import com.sydador.common.lang.string.Strings;
import com.sydador.connector.SaClassicConnector;
import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaSystemException;
import com.sydador.operations.events.FireCustomEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class EventManager {

	private final SaClassicConnector connector;

	private EventManager(final SaClassicConnector connector) {
		if (connector == null) {
			throw new IllegalArgumentException(
					"Parameter 'connector' must not be null.");
		}
		this.connector = connector;
	}

	public static EventManager newEventManager(final SaClassicConnector connector) {
		return new EventManager(connector);
	}

	public CustomEventBuilder newCustomEvent(final String name) {
		if (Strings.isBlank(name)) {
			throw new IllegalArgumentException(
					"Parameter 'name' must not be null, empty or blank.");
		}
		return new CustomEventBuilder() {

			// Starts empty, so firing without attributes sends an empty map; it is not final
			// because setAttributes swaps it out.
			private Map<String, String> attributes = new HashMap<String, String>();

			@Override
			public CustomEventBuilder setAttribute(final String key,
					final String value) {
				if (Strings.isBlank(key)) {
					throw new IllegalArgumentException(
							"Parameter 'key' must not be null, empty or blank.");
				}
				if (value == null) {
					throw new IllegalArgumentException(
							"Parameter 'value' must not be null.");
				}
				// A repeated key overwrites the old value: setAttribute("a","1") then
				// setAttribute("a","2") leaves a=2.
				attributes.put(key, value);
				return this;
			}

			@Override
			public CustomEventBuilder addAll(final Map<String, String> attributes) {
				if (attributes == null) {
					throw new IllegalArgumentException(
							"Parameter 'attributes' must not be null.");
				}
				this.attributes.putAll(attributes);
				return this;
			}

			@Override
			public CustomEventBuilder addAll(final Properties properties) {
				if (properties == null) {
					throw new IllegalArgumentException(
							"Parameter 'properties' must not be null.");
				}
				// stringPropertyNames also returns keys from the defaults and skips entries whose
				// key or value is not a String.
				for (final String key : properties.stringPropertyNames()) {
					this.attributes.put(key, properties.getProperty(key));
				}
				return this;
			}

			@Override
			public <SerializableMap extends Map<String, String>, Serializable> CustomEventBuilder setAttributes(
					final SerializableMap map) {
				if (map == null) {
					throw new IllegalArgumentException(
							"Parameter 'map' must not be null.");
				}
				// Keeps the caller's map itself and drops earlier attributes; later setAttribute
				// calls write into that map.
				this.attributes = map;
				return this;
			}

			@Override
			public void fire() throws SaAuthenticationException,
					SaSystemException {
				// The map is not cleared, so a second fire() resends the same attributes.
				connector.invoke(new FireCustomEvent(name, this.attributes));
			}
		};
	}

}
