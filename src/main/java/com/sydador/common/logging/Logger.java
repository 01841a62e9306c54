package com.sydador.common.logging;

import com.sydador.common.lang.format.ExceptionFormatter;

/**
 * A log4j logger that formats name/value pairs into its messages and logs exceptions before they are
 * thrown.
 */
public final class Logger {

	private final org.apache.log4j.Logger delegate;

	private Logger(org.apache.log4j.Logger delegate) {
		this.delegate = delegate;
	}

	public static Logger getLogger(Class<?> type) {
		return new Logger(org.apache.log4j.Logger.getLogger(type));
	}

	public static Logger getLogger(String name) {
		return new Logger(org.apache.log4j.Logger.getLogger(name));
	}

	public boolean isDebugEnabled() {
		return delegate.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return delegate.isInfoEnabled();
	}

	public void debug(String message, Object... keyValues) {
		delegate.debug(ExceptionFormatter.format(message, keyValues));
	}

	public void info(String message) {
		delegate.info(message);
	}

	public void warn(String message) {
		delegate.warn(message);
	}

	public void warn(String message, Throwable throwable) {
		delegate.warn(message, throwable);
	}

	public void error(String message) {
		delegate.error(message);
	}

	/**
	 * Logs the throwable as an error and hands it back, to be thrown: {@code throw LOGGER.logThrow(e);}
	 */
	public <T extends Throwable> T logThrow(T throwable) {
		delegate.error(throwable.getMessage(), throwable);
		return throwable;
	}
}
