package com.sydador.connector.renditions.util;

import com.sydador.common.lang.threads.Threads;
import com.sydador.common.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This helper class manages the creation of temporary files. It checks all
 * temporary files periodically whether they have expired or not. If they have
 * expired, the file gets deleted. The time to live of temporary files can be
 * configured with the system property
 * 'render-rengines.temporary-files.timetolive'. If it is not configured, a
 * default value of 180 seconds will be used.
 * 
 */
public final class TemporaryFileManager {

	/** Logger. */
	private static final Logger LOG = Logger.getLogger(TemporaryFileManager.class);

	/** Default time to live (seconds). */
	private static final int DEFAULT_TIME_TO_LIVE = 180;

	/** Temporary files that have not expired yet. */
	private static Map<String, File> TEMPORARIES = new HashMap<String, File>();

	/** Temporary files that have expired can be found in this set. */
	private static Set<File> READY = new HashSet<File>();

	/** This is the temp path (as String). */
	private static String PATH = System.getProperty("temp.folder", "./temp");

	/** This is the temp path as File object. */
	private static File DIRECTORY = new File(PATH);

	/** This service triggers the run method periodically. */
	private static ScheduledExecutorService SERVICE = Executors.newSingleThreadScheduledExecutor(Threads
		.newDaemonThreadFactory());

	/** Time to live (in seconds). */
	private static int timeToLiveSeconds = DEFAULT_TIME_TO_LIVE;

	/** This flag is used for checking the manager's state. */
	private static boolean shutdown = false;

	// ----------------------------------------------------------------------------------------------------
	//
	// Static block
	//
	// ----------------------------------------------------------------------------------------------------

	static {
		// At first reset temp folder,
		// that is, it will be created if it does not exist,
		// otherwise the files within it are deleted.
		if (!DIRECTORY.exists()) {
			// This runs once, when the class loads. A failed mkdirs is only logged, and
			// createTempFile then throws IOException for the missing directory.
			if (!DIRECTORY.mkdirs()) {
				LOG.warn("Failed to create directory " + DIRECTORY.getAbsolutePath());
			}
		} else {
			// Leftovers from an earlier run are wiped, but only direct children. A non-empty
			// subdirectory fails to delete and is only logged at debug level.
			File[] files = DIRECTORY.listFiles();
			for (File file : files) {
				if (!file.delete() && LOG.isDebugEnabled()) {
					LOG.debug("Failed to delete file " + file.getAbsolutePath());
				}
			}
		}

		// Check if manager is configured to a specific TTL.
		// If not, use default value.
		String timeToLive = System.getProperty("render-rengines.temporary-files.timetolive", "" + DEFAULT_TIME_TO_LIVE);
		try {
			// This must run before the Cleaner is built below, because the Cleaner fixes its
			// timeout from timeToLiveSeconds at construction. An unparsable value such as "abc"
			// keeps the default of 180.
			timeToLiveSeconds = Integer.parseInt(timeToLive);
		} catch (NumberFormatException nfe) {
			LOG.error("Error while parsing 'time to live' setting. Error message: " + nfe.getMessage());
		}

		if (LOG.isInfoEnabled()) {
			LOG.info("Time to live (seconds) for temporary render files: " + timeToLiveSeconds);
			LOG.info("Temporary render file directory: " + DIRECTORY.getAbsolutePath());
		}

		// Now start the service which removes all temporary files that have
		// expired.
		SERVICE.scheduleWithFixedDelay(new Cleaner(), 1, 1, TimeUnit.MINUTES);

		// Register on runtime to perform a final shutdown.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				// Files are deleted before shutdown() runs, so they are removed even if shutdown()
				// then throws because the manager was already shut down.
				shutdownDeleteAll();
			}
		}));
	}

	/**
	 * Private constructor due to utility class.
	 */
	private TemporaryFileManager() {
		// Intentionally left blank.
	}

	// ----------------------------------------------------------------------------------------------------
	//
	// Methods
	//
	// ----------------------------------------------------------------------------------------------------

	/**
	 * Should be used for internal creation of files instead of creating own
	 * files. Everything handled by this manager won't remain on the disk
	 * after a certain time ({@link #timeToLiveSeconds}).
	 * 
	 * @param file
	 *          File object containing the absolute path.
	 */
	public static synchronized void register(File file) {
		if (shutdown) {
			throw new IllegalStateException("Temporary file manager was already shut down.");
		}

		// The class lock alone is not enough, because the Cleaner and shutdownDeleteAll lock the
		// map, not the class.
		synchronized (TEMPORARIES) {
			// The key is the absolute path, so registering the same file twice keeps one entry.
			TEMPORARIES.put(file.getAbsolutePath(), file);
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("Registered file.", "file", file);
		}
	}

	/**
	 * Removes a temporary file from the list of registered files and marks it
	 * as ready, so it will be deleted by the next cleaner run.
	 * 
	 * @param file
	 *          File object containing the absolute path.
	 */
	public static synchronized void setReady(File file) {
		if (shutdown) {
			throw new IllegalStateException("Temporary file manager was already shut down.");
		}

		synchronized (TEMPORARIES) {
			// An unregistered file is still added to READY and deleted on the next cleaner run.
			if (TEMPORARIES.containsKey(file.getAbsolutePath())) {
				TEMPORARIES.remove(file.getAbsolutePath());
			}
		}

		synchronized (READY) {
			READY.add(file);
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("File marked as ready.", "file", file);
		}
	}

	/**
	 * Creates a temporary file in the {@link #DIRECTORY}.
	 * 
	 * @param name
	 *          Prefix of the file name.
	 * @param extension
	 *          Suffix of the file name.
	 * @return The temporary file.
	 * @throws IOException On I/O error.
	 */
	public static synchronized File createTempFile(String name, String extension) throws IOException {
		if (shutdown) {
			throw new IllegalStateException("Temporary file manager was already shut down.");
		}

		// File.createTempFile rejects a prefix shorter than three characters, and a null extension
		// gives ".tmp".
		File file = File.createTempFile(name, extension, DIRECTORY);
		register(file);
		return file;
	}

	/**
	 * Returns the temporary directory.
	 * 
	 * @return The temporary directory.
	 */
	public static File getTempDirectory() {
		return DIRECTORY;
	}

	/**
	 * Performs the final shutdown of the temp file manager.
	 */
	public static void shutdown() {
		if (shutdown) {
			throw new IllegalStateException("Temporary file manager was already shut down.");
		}

		// This only stops future cleaner runs. Files still registered stay on disk, and register,
		// setReady and createTempFile throw from now on.
		SERVICE.shutdown();
		shutdown = true;
		LOG.info("Temporary file manager was shut down.");
	}

	/**
	 * Performs the final shutdown of the temp file manager but deletes all
	 * files before. So use it with care!
	 */
	public static void shutdownDeleteAll() {
		// This deletes files that have not expired yet.
		synchronized (TEMPORARIES) {
			for (File file : TEMPORARIES.values()) {
				if (LOG.isDebugEnabled()) { LOG.debug("Removing " + file.getAbsolutePath()); }
				boolean deleted = file.delete();
				if (!deleted) {
					LOG.warn("Failed to remove " + file.getAbsolutePath());
				}
			}
			TEMPORARIES.clear();
		}

		synchronized (READY) {
			for (File file : READY) {
				if (LOG.isDebugEnabled()) { LOG.debug("Removing " + file.getAbsolutePath()); }
				boolean deleted = file.delete();
				if (!deleted) {
					LOG.warn("Failed to remove " + file.getAbsolutePath());
				}
			}
			READY.clear();
		}

		shutdown();
	}

	// ----------------------------------------------------------------------------------------------------
	//
	// Inner classes
	//
	// ----------------------------------------------------------------------------------------------------

	/**
	 * The cleaner task checks all temporary files. If the time to live limit
	 * was reached, the file gets removed.
	 */
	private static class Cleaner implements Runnable {

		/** Timeout (in ms). */
		private long timeout = TimeUnit.SECONDS.toMillis(timeToLiveSeconds);

		@Override
		public void run() {
			LOG.debug("Starting cleaner task.");
			try {
				// For each entry we test the last modification time.
				// If it is older than the time to live, it will be removed.
				synchronized (TEMPORARIES) {
					Set<Map.Entry<String, File>> entries = TEMPORARIES.entrySet();
					for (Map.Entry<String,File> entry : entries) {
						long modified = entry.getValue().lastModified();
						// Expiry counts from the last modification, not from registration. With a
						// 180 s TTL and one-minute runs, a file is removed between 180 and about
						// 240 s after its last write. A missing file reports 0 and expires at
						// once.
						long border = System.currentTimeMillis() - timeout;
						if (modified < border) {
							// Entries are removed in a second loop, because removing from the map
							// while iterating entrySet throws ConcurrentModificationException.
							synchronized (READY) {
								READY.add(entry.getValue());
							}
						}
					}

					String absolutePath = null;
					synchronized (READY) {
						for (File file : READY) {
							absolutePath = file.getAbsolutePath();
							LOG.debug("Removing file: " + absolutePath);
							TEMPORARIES.remove(absolutePath);
						}
					}
				}

				synchronized (READY) {
					for (File file : READY) {
						if (!file.delete()) {
							LOG.warn("Temporary render file " + file.getAbsolutePath() + " could not " + "be deleted.");
						}
					}
					// Files that failed to delete are cleared too, so they are not retried.
					READY.clear();
				}
			} catch (Exception e) {
				// This catch keeps the task scheduled, because an exception escaping run()
				// suppresses all later fixed-delay executions.
				LOG.warn("Unexpected exception during cleaner task.", e);
			}
			LOG.debug("finished cleaner task.");
		}
	}
}
