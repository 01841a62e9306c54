package com.sydador.connector.pool;

import com.google.common.base.Strings;
import com.sydador.common.lang.threads.Threads;
import com.sydador.connector.authentication.Credentials;
import com.sydador.connector.authentication.Session;
import com.sydador.connector.pool.exceptions.FactoryException;
import com.sydador.connector.pool.jmx.ManagedGenericKeyedObjectPool;
import com.sydador.connector.pool.jmx.ManagementInitializationException;

import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Utility to easily pool Sydador sessions (client connection to Sydador).
 * The pool uses an Apache {@link GenericKeyedObjectPool} implementation.
 * 
 * JMX: a pool created via initializeManaged(...) is wrapped by a
 * {@link ManagedGenericKeyedObjectPool}.
 * 
 */
public class ConnectionPoolUtil {

	/** Logger for this class **/
	private static final Logger LOGGER = Logger.getLogger(ConnectionPoolUtil.class.getName());

	/** pool config which should be used **/
	private GenericKeyedObjectPool.Config config;

	/** pool which should be used **/
	private GenericKeyedObjectPool<Credentials, Session> objectPool;

	/** factory for pool object creation **/
	private GenericKeyedSessionPoolFactory factory;

	/** Executor service for periodical awake of statistic task, used by methods which use Executors **/
	private ScheduledExecutorService statisticExecutor = null;

	/**
	 * Initializes the pool from pool properties and the path of the Sydador
	 * configuration.
	 * 
	 * 
	 * @param poolConfiguration
	 *            pool configuration which will be used for factory
	 * @param configPath
	 *            from sydador.properties
	 * @throws Exception
	 *             failure at initialization
	 */
	public void initialize(
		final Properties poolConfiguration, final String configPath) throws Exception {

		// build configuration from poolUtil properties (maybe poolUtil.properties)
		config = buildPoolConfig(poolConfiguration);
		// Logged before the factory is initialized, so the configuration appears in the log even
		// when initialization then fails.
		logConfig(config);
		// init factory
		factory = new GenericKeyedSessionPoolFactory();
		// Fails if configPath is not found as a classpath resource. In that case config and
		// factory are already replaced, while objectPool keeps its earlier value.
		factory.init(configPath); // throws Exception
		// init objectPool with factory (must contain the config)
		objectPool = new GenericKeyedObjectPool<Credentials, Session>(factory, config);
	}

	/**
	 * Initializes the pool from a pool configuration and the path of the
	 * Sydador configuration.
	 * 
	 * 
	 * @param poolConfig
	 *            pool configuration which will be used for factory
	 * @param configPath
	 *            from sydador.properties
	 * @throws Exception
	 *             failure at initialization
	 */
	public void initialize(
		final GenericKeyedObjectPool.Config poolConfig, final String configPath) throws Exception {

		// Used as is; unlike the Properties variants, no defaults are filled in.
		config = poolConfig;
		logConfig(config);
		// init factory
		factory = new GenericKeyedSessionPoolFactory();
		factory.init(configPath); // throws Exception
		// init objectPool with factory (must contain the config)
		objectPool = new GenericKeyedObjectPool<Credentials, Session>(factory, config);
	}

	/**
	 * Initializes the pool with one set of properties holding both the pool
	 * configuration and the Sydador configuration. The Sydador configuration
	 * will be used by the connectors (NOT the pool).
	 * 
	 * @param config
	 *            properties. Missing pool properties take their default value.
	 *            Supported pool properties are:
	 *            <p>
	 *            <ul>
	 *            <li>poolUtil.test.on.borrow=true <li>poolUtil.test.on.return=false <li>poolUtil.test.while.idle=false
	 *            <li>pool.min.idle=0 <li>pool.max.idle=8 <li>pool.max.active=10
	 *            <li>pool.max.wait=-1 <li>pool.max.total=-1 <li>pool.time.between.eviction=120000 <li>
	 *            pool.idle.test.count=3 <li>pool.idle.min.evictable.time=120000
	 *            <li>pool.exhausted.action=1 (1=block)
	 *            </ul>
	 */
	public void initialize(Properties config) {

		// The same properties serve twice: pool keys are read here, then the whole set goes to the
		// factory for the connectors.
		this.config = buildPoolConfig(config);
		logConfig(this.config);
		this.factory = new GenericKeyedSessionPoolFactory();
		// Nothing in the Sydador part is checked here. A bad value only shows when the first
		// session is created.
		this.factory.init(config);
		this.objectPool = new GenericKeyedObjectPool<Credentials, Session>(this.factory, this.config);
	}

	/**
	 * Initializes the pool like {@link #initialize(Properties)}, but wraps it
	 * in a {@link ManagedGenericKeyedObjectPool} for a managed JMX context.
	 * 
	 * 
	 * @param config
	 *            properties with pool and Sydador values
	 * @param instanceKey
	 *            key to identify the instance
	 * @throws ManagementInitializationException
	 *             unnable to register pool with jmx
	 * 
	 */
	public void initializeManaged(
		final Properties config, final String instanceKey) throws ManagementInitializationException {

		this.config = buildPoolConfig(config);
		logConfig(this.config);
		this.factory = new GenericKeyedSessionPoolFactory();
		this.factory.init(config);
		// Apart from the managed pool registered under instanceKey, the steps match
		// initialize(Properties).
		this.objectPool = new ManagedGenericKeyedObjectPool(this.factory, this.config, instanceKey);
	}
	
	/**
	 * Clears any objects sitting idle in the pool.
	 * 
	 * @throws FactoryException
	 *             on issue at clearing the pool
	 */
	public void clearPool() throws FactoryException {
		ConnectionPoolUtil.LOGGER.info("clearPool() - clearing the poolUtil...");

		try {
			// Only idle sessions are removed; borrowed ones stay out until returned. Before any
			// initialize, this fails with a NullPointerException, wrapped as FactoryException.
			this.objectPool.clear();

		} catch (Exception e) {
			ConnectionPoolUtil.LOGGER.log(Level.INFO, e.getMessage(), e);
			throw new FactoryException(e.getMessage(), e);
		}
	}

	/**
	 * Shuts down the objectPool.
	 * Close this objectPool, and free any resources associated with it.
	 * 
	 * @throws FactoryException
	 *             on issue at closing the
	 *             {@link GenericKeyedObjectPool}
	 */
	public void shutdown() throws FactoryException {
		ConnectionPoolUtil.LOGGER.info("shutdown() - closing poolUtil...");

		// stop the statistic thread if it is running
		if (this.statisticExecutor != null) {
			// Stops further statistic runs before the pool is closed. shutdownNow interrupts a run
			// in progress but does not wait for it.
			this.statisticExecutor.shutdownNow();
		}
		try {
			// close all objects of the objectPool
			this.objectPool.close();

		} catch (Exception e) {
			ConnectionPoolUtil.LOGGER.log(Level.INFO, e.getMessage(), e);
			throw new FactoryException(e.getMessage(), e);
		}
	}

	/**
	 * Return underlying Apache poolUtil object
	 * 
	 * @return Apache {@link GenericKeyedObjectPool} objectPool
	 */
	public GenericKeyedObjectPool<Credentials, Session> getObjectPool() {
		return this.objectPool;
	}

	/** print current {@link GenericKeyedObjectPool} statistic **/
	public void printPoolStatistic() {
		ConnectionPoolUtil.LOGGER.info(currentStatistic(""));
	}

	/** a Statement string consisting of the ObjectPool statistic **/
	private StringBuilder currentStatistic(String name) {

		// StringBuilder(String) throws on null, so a null name becomes empty.
		if (Strings.isNullOrEmpty(name)) {
			name = "";
		}
		final StringBuilder buf = new StringBuilder(name);
		// For example, name "main" with 2 active and 3 idle gives "main Active: 2\tIdle: 3\n".
		buf.append(" Active: ").append(objectPool.getNumActive()).append("\t");
		buf.append("Idle: ").append(objectPool.getNumIdle()).append("\n");
		return buf;
	}

	/**
	 * Helping method to schedule a task which periodically logs the statistic
	 * of the {@link GenericKeyedObjectPool} instance. The task runs in a
	 * daemon thread.
	 * 
	 * The delivered parameters are for the Thread control.
	 * 
	 * @param name
	 *            name of {@link GenericKeyedObjectPool} to be logged
	 * @param initDelay
	 *            delay after startup
	 * @param period
	 *            period between executions of task
	 * @param unit
	 *            TimeUnit
	 */
	public void logStatisticPeriodically(
		final String name, final long initDelay, final long period, final TimeUnit unit) {

		// Each call creates a new single daemon thread, so logging never keeps the JVM alive. The
		// field keeps only the latest executor, so the earlier one is stopped here.
		if (this.statisticExecutor != null) {
			this.statisticExecutor.shutdownNow();
		}
		this.statisticExecutor = Executors.newScheduledThreadPool(1, Threads.newDaemonThreadFactory());
		// If a run throws, the executor suppresses all later runs.
		this.statisticExecutor.scheduleAtFixedRate(new Runnable() {

			/** Log objectPool statistic **/
			@Override
			public void run() {
				ConnectionPoolUtil.LOGGER.info(currentStatistic(name));
			}
		}, initDelay, period, unit);
	}

	/**
	 * Obtain an instance from this pool.
	 * 
	 * The behaviour of this method when the pool has been exhausted is
	 * determined by the {@link GenericKeyedObjectPool#setWhenExhaustedAction}
	 * setting.
	 * 
	 * @param credentialsKey
	 *            used to lookup the appropiate Object from pool for which the
	 *            key mapping is.
	 * @return an instance managed by this pool.
	 * @throws Exception
	 *             when the factory throws an exception creating or
	 *             validating the object.
	 */
	public Session borrowObject(final Credentials credentialsKey) throws Exception {

		// When testOnBorrow is set, the factory's validateObject runs first, and a session that
		// fails it is destroyed rather than returned.
		return objectPool.borrowObject(credentialsKey);
	}

	/**
	 * The session must be returned under the same credentials it was borrowed with, because the
	 * pool tracks objects per key.
	 */
	public void returnObject(final Credentials key, final Session value) throws Exception {

		// With testOnReturn set, a session failing validation here is destroyed instead of kept
		// idle.
		objectPool.returnObject(key, value);
	}

	/**
	 * Helping method to create a poolUtil.Config which is needed for
	 * poolUtil initialization.
	 * 
	 * @param config
	 *            properties
	 * @return Config from config properties
	 */
	public static GenericKeyedObjectPool.Config buildPoolConfig(final Properties config) {

		// Missing keys take the defaults shown. A non-numeric value throws NumberFormatException,
		// and any text other than "true" (ignoring case) counts as false. pool.exhausted.action is
		// a byte code whose default is the block constant.
		final GenericKeyedObjectPool.Config poolConfig = new GenericKeyedObjectPool.Config();

		// set poolUtil configuration
		poolConfig.testOnBorrow = Boolean.parseBoolean(config.getProperty("poolUtil.test.on.borrow", "true"));
		poolConfig.testOnReturn = Boolean.parseBoolean(config.getProperty("poolUtil.test.on.return", "false"));
		poolConfig.testWhileIdle = Boolean.parseBoolean(config.getProperty("poolUtil.test.while.idle", "false"));
		poolConfig.minIdle = Integer.parseInt(config.getProperty("pool.min.idle", "0"));
		poolConfig.maxIdle = Integer.parseInt(config.getProperty("pool.max.idle", "8"));
		poolConfig.maxActive = Integer.parseInt(config.getProperty("pool.max.active", "10"));
		// A negative maxWait makes a blocked borrow wait without limit.
		poolConfig.maxWait = Integer.parseInt(config.getProperty("pool.max.wait", "-1"));
		poolConfig.maxTotal = Integer.parseInt(config.getProperty("pool.max.total", "-1")); // unlimited
		// idle objects
		poolConfig.timeBetweenEvictionRunsMillis = Integer.parseInt(config.getProperty("pool.time.between.eviction", "120000"));
		// With the defaults, every 120000 ms (2 minutes) an eviction run tests 3 idle sessions and
		// removes those idle for at least 120000 ms. The millisecond values are parsed as int, so
		// they cannot exceed 2147483647.
		poolConfig.numTestsPerEvictionRun = Integer.parseInt(config.getProperty("pool.idle.test.count", "3"));
		poolConfig.minEvictableIdleTimeMillis = Integer.parseInt(config.getProperty("pool.idle.min.evictable.time", "120000"));
		// action when the pool is exhausted (default: block)
		poolConfig.whenExhaustedAction = Byte.parseByte(config.getProperty("pool.exhausted.action", Byte.toString(GenericKeyedObjectPool.WHEN_EXHAUSTED_BLOCK)));

		return poolConfig;
	}

	/**
	 * Logs the given pool configuration.
	 **/
	private void logConfig(final GenericKeyedObjectPool.Config cfg) {

		// maxWait, numTestsPerEvictionRun and whenExhaustedAction are not part of this log line.
		ConnectionPoolUtil.LOGGER.info(String.format("Connector-Pool was initialized: "
			+ "testOnBorrow = %s, "
			+ "testOnReturn = %s, "
			+ "testWhileIdle = %s, "
			+ "minIdle = %s, "
			+ "maxIdle = %s, "
			+ "maxActive = %s, "
			+ "maxTotal = %s, "
			+ "timeBetweenEvictionRunsMillis = %s, "
			+ "minEvictableIdleTimeMillis = %s", cfg.testOnBorrow, cfg.testOnReturn, cfg.testWhileIdle, cfg.minIdle, cfg.maxIdle, cfg.maxActive, cfg.maxTotal,
			cfg.timeBetweenEvictionRunsMillis, cfg.minEvictableIdleTimeMillis));
	}

}
