package com.sydador.cache;

import com.sydador.cache.exception.CacheException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of streams by key, each entry a file in one directory. An entry is there once it is
 * completely written; writing a key again replaces its entry.
 *
 * @param <K> the key type, with equals and hashCode over its fields
 */
public class FileCache<K> {

	private final File directory;

	private final Map<K, File> entries = new ConcurrentHashMap<>();

	/**
	 * @param directory where the entries' files are written
	 */
	public FileCache(File directory) {
		this.directory = directory;
	}

	public boolean contains(K key) {
		return entries.containsKey(key);
	}

	/**
	 * @return the entry's content, or null when there is no entry for the key
	 */
	public InputStream getStream(K key) throws CacheException {
		File file = entries.get(key);
		if (file == null) {
			return null;
		}
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			throw new CacheException("Cannot read the cache entry " + file, e);
		}
	}

	/**
	 * Opens a new entry for the key. It is stored when the returned stream is closed; until then
	 * the key's former entry, if any, stays in place.
	 */
	public OutputStream putStream(final K key) throws CacheException {
		final File file = newFile();
		try {
			return new FileOutputStream(file) {

				private boolean stored;

				@Override
				public void close() throws IOException {
					super.close();
					if (!stored) {
						stored = true;
						store(key, file);
					}
				}
			};
		} catch (IOException e) {
			file.delete();
			throw new CacheException("Cannot write the cache entry " + file, e);
		}
	}

	/**
	 * Stores all of the stream under the key and closes the stream.
	 */
	public void putStream(K key, InputStream stream) throws CacheException {
		File file = newFile();
		try (InputStream in = stream; OutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
		} catch (IOException e) {
			file.delete();
			throw new CacheException("Cannot write the cache entry " + file, e);
		}
		store(key, file);
	}

	private File newFile() throws CacheException {
		try {
			File file = File.createTempFile("entry", ".cache", directory);
			file.deleteOnExit();
			return file;
		} catch (IOException e) {
			throw new CacheException("Cannot create a cache entry in " + directory, e);
		}
	}

	private void store(K key, File file) {
		File former = entries.put(key, file);
		if (former != null) {
			former.delete();
		}
	}
}
