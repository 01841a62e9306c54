package com.sydador.common.lang.threads;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Thread helpers.
 */
public final class Threads {

	private Threads() {
	}

	/** A thread factory whose threads do not keep the JVM alive. */
	public static ThreadFactory newDaemonThreadFactory() {
		return runnable -> {
			final Thread thread = Executors.defaultThreadFactory().newThread(runnable);
			thread.setDaemon(true);
			return thread;
		};
	}
}
