package com.sydador.operations.events;

import com.sydador.operations.Operation;

import java.util.HashMap;
import java.util.Map;

/**
 * Fires a named custom event with string attributes. The result is true once the server received it.
 */
public class FireCustomEvent extends Operation<Boolean> {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final HashMap<String, String> attributes;

	/**
	 * @param attributes copied, so the event can be sent whatever kind of map is given
	 */
	public FireCustomEvent(String name, Map<String, String> attributes) {
		this.name = name;
		this.attributes = new HashMap<String, String>(attributes);
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}
}
