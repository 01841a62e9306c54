package com.sydador.cache.exception;

/**
 * Exception that is thrown when a cache cannot store or hand back an entry.
 */
public class CacheException extends Exception {

	private static final long serialVersionUID = 1L;

	public CacheException(String message) {
		super(message);
	}

	public CacheException(String message, Throwable cause) {
		super(message, cause);
	}
}
