package com.sydador.jcs.modules.authentication.api.internal;

import org.apache.log4j.Logger;

/**
 * Creates exceptions by class name, so a provider can throw the server's exception types without
 * depending on them. When the named class cannot be created as the fallback type, the fallback
 * type itself is created.
 */
public final class Exceptions {

	private static final Logger LOGGER = Logger.getLogger(Exceptions.class);

	private Exceptions() {
	}

	/**
	 * @return an instance of the named class, made with its (String) constructor, or of the fallback type
	 */
	public static <T extends Throwable> T create(String message, String className, Class<T> fallback) {
		return create(message, null, className, fallback);
	}

	/**
	 * @return an instance of the named class, made with its (String, Throwable) constructor (its
	 *         (String) one when the cause is null), or of the fallback type
	 */
	public static <T extends Throwable> T create(String message, Throwable cause, String className, Class<T> fallback) {
		try {
			return instantiate(Class.forName(className).asSubclass(fallback), message, cause);
		} catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
			LOGGER.warn("Cannot create exception " + className + ", creating " + fallback.getName() + " instead.", e);
		}
		try {
			return instantiate(fallback, message, cause);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create exception " + fallback.getName(), e);
		}
	}

	private static <T extends Throwable> T instantiate(Class<T> type, String message, Throwable cause) throws ReflectiveOperationException {
		if (cause == null) {
			return type.getConstructor(String.class).newInstance(message);
		}
		return type.getConstructor(String.class, Throwable.class).newInstance(message, cause);
	}
}
