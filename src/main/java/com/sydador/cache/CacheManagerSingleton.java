package com.sydador.cache;

import com.sydador.cache.data.RenditionCacheKey;
import com.sydador.cache.exception.CacheException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The JVM's cache manager. It answers "DocumentCache" (a {@link DocumentCache}) and "RenderCache"
 * (a {@link FileCache} by {@link RenditionCacheKey}), each in its own temporary directory, which is
 * removed when the JVM ends.
 */
public final class CacheManagerSingleton implements CacheManager {

	private static final CacheManagerSingleton INSTANCE = new CacheManagerSingleton();

	private DocumentCache documentCache;

	private FileCache<RenditionCacheKey> renderCache;

	private CacheManagerSingleton() {
	}

	public static CacheManager getInstance() {
		return INSTANCE;
	}

	@Override
	public synchronized FileCache<?> getCache(String name) throws CacheException {
		if ("DocumentCache".equals(name)) {
			if (documentCache == null) {
				documentCache = new DocumentCache(newDirectory(name));
			}
			return documentCache;
		}
		if ("RenderCache".equals(name)) {
			if (renderCache == null) {
				renderCache = new FileCache<RenditionCacheKey>(newDirectory(name));
			}
			return renderCache;
		}
		throw new CacheException("There is no cache named \"" + name + "\".");
	}

	private static File newDirectory(String name) throws CacheException {
		try {
			File directory = Files.createTempDirectory(name).toFile();
			// registered before its files, so it is deleted after them
			directory.deleteOnExit();
			return directory;
		} catch (IOException e) {
			throw new CacheException("Cannot create a directory for the cache " + name, e);
		}
	}
}
