package com.sydador.cache;

import com.sydador.cache.exception.CacheException;

/**
 * Hands out caches by name.
 */
public interface CacheManager {

	/**
	 * @return the cache with the given name
	 * @throws CacheException if there is no such cache or it cannot be created
	 */
	FileCache<?> getCache(String name) throws CacheException;
}
