/*
 * Declares a chainable builder for one named event: each setter returns the builder so calls can
 * be strung together, and fire() sends the collected string attributes, failing with an
 * authentication or system exception.
 */
package com.sydador.connector.events;

import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaSystemException;

import java.util.Map;
import java.util.Properties;

public interface CustomEventBuilder {

	CustomEventBuilder setAttribute(final String key, final String value);

	CustomEventBuilder addAll(final Map<String, String> attributes);

	CustomEventBuilder addAll(final Properties properties);

	<SerializableMap extends Map<String, String>, Serializable> CustomEventBuilder setAttributes(
			final SerializableMap mapOfEventParameter);

	void fire() throws SaAuthenticationException, SaSystemException;

}
