package com.sydador.connector.render.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Loads {@link RenderEngine} implementations found on the classpath via {@link ServiceLoader} and returns them to the
 * caller.
 * 
 */
public final class RenderEngines {

	/**
	 * Static utility; no instances.
	 */
	private RenderEngines() {
	};

	/**
	 * Instantiates a {@link RenderEngine} and returns it.
	 * 
	 * @param engine RenderEngine class.
	 * @return a {@link RenderEngine} or null, if no matching implementation is found.
	 */
	public static <T extends RenderEngine> T loadByClass(final Class<T> engine) {
		// Each call builds a new ServiceLoader, so a fresh engine instance is returned every time.
		// Matching is by exact class name, so subclasses do not match.
		ServiceLoader<RenderEngine> loader = ServiceLoader.load(RenderEngine.class);
		for (Iterator<RenderEngine> enginesIterator = loader.iterator(); enginesIterator.hasNext();) {
			RenderEngine next = enginesIterator.next();
			if (next.getClass().getName().equals(engine.getName())) {
				return engine.cast(next);
			}
		}
		return null;
	}

	/**
	 * Instantiates a {@link RenderEngine} and returns it.
	 * 
	 * @param className RenderEngine class name.
	 * @return a {@link RenderEngine} or null, if no matching implementation is found.
	 */
	public static RenderEngine loadByClassName(final String className) {
		ServiceLoader<RenderEngine> loader = ServiceLoader.load(RenderEngine.class);
		for (Iterator<RenderEngine> enginesIterator = loader.iterator(); enginesIterator.hasNext();) {
			RenderEngine next = enginesIterator.next();
			if (next.getClass().getName().equals(className)) {
				return next;
			}
		}
		return null;
	}

	/**
	 * Instantiates a {@link RenderEngine} and returns it.
	 * 
	 * @return default {@link RenderEngine} or null, if no matching implementation is found.
	 */
	public static RenderEngine loadDefault() {
		// Returns the first provider in ServiceLoader order, or null when none is installed.
		ServiceLoader<RenderEngine> loader = ServiceLoader.load(RenderEngine.class);
		for (Iterator<RenderEngine> enginesIterator = loader.iterator(); enginesIterator.hasNext();) {
			return enginesIterator.next();
		}
		return null;
	}

	/**
	 * Lists installed engine providers.
	 * 
	 * @return String list of engine class names that are installed.
	 */

	public static List<String> getAvailableEngines() {
		List<String> engines = new ArrayList<String>();
		// Instantiates every provider just to read its class name. A provider that fails to load
		// throws ServiceConfigurationError out of this loop.
		ServiceLoader<RenderEngine> loader = ServiceLoader.load(RenderEngine.class);
		for (Iterator<RenderEngine> enginesIterator = loader.iterator(); enginesIterator.hasNext();) {
			engines.add(enginesIterator.next().getClass().getName());
		}
		return engines;
	}

}
