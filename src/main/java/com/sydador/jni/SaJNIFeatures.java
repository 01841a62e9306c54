package com.sydador.jni;

import java.io.Serializable;
import java.util.Set;

/**
 * The names of the features the server offers.
 */
public class SaJNIFeatures implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Set<String> names;

	public SaJNIFeatures(Set<String> names) {
		this.names = names;
	}

	public Set<String> getNames() {
		return names;
	}
}
