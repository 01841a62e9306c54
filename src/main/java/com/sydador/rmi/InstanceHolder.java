package com.sydador.rmi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the objects a process hands out by type, e.g. the server registers its
 * SaRMIServerCommand here so that login providers running inside the server can reach it.
 */
public final class InstanceHolder {

	private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<Class<?>, Object>();

	private InstanceHolder() {
	}

	/**
	 * Registers <code>instance</code> for <code>type</code>, replacing an earlier one.
	 */
	public static <T> void set(Class<T> type, T instance) {
		INSTANCES.put(type, instance);
	}

	/**
	 * @return the instance registered for <code>type</code>, or null when there is none
	 */
	public static <T> T get(Class<T> type) {
		return type.cast(INSTANCES.get(type));
	}
}
