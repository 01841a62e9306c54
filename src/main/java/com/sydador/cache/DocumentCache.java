package com.sydador.cache;

import com.sydador.cache.data.HDocCacheKey;

import java.io.File;

/**
 * Cache of documents' content elements.
 */
public class DocumentCache extends FileCache<HDocCacheKey> {

	public DocumentCache(File directory) {
		super(directory);
	}
}
