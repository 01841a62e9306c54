/*
 * Lists the pool attributes a JMX client sees. ObjectPoolMBean.getAttributeInfos turns every
 * constant, in declaration order, into a read-only MBeanAttributeInfo built from its name,
 * className and description. A read of an attribute then reaches ObjectPoolMBean.getAttribute,
 * which calls the public no-argument method "get" + name on the MBean.
 */
package com.sydador.connector.pool.jmx;

enum JmxPoolAttributes
{
	NUM_IDLE("NumIdle", Integer.class.getCanonicalName(), "number of idle sessions"),
	NUM_ACTIVE("NumActive", Integer.class.getCanonicalName(), "number of active sessions"),
	MAX_ACTIVE("MaxActive", Integer.class.getCanonicalName(), "cap of number of active sessions"),
	MAX_IDLE("MaxIdle", Integer.class.getCanonicalName(), "cap of number of idle sessions"),
	MIN_IDLE("MinIdle", Integer.class.getCanonicalName(), "minimum number of idle sessions to maintain in each of the keyed pools"),
	WHEN_EXHAUSTED_ACTION("WhenExhaustedAction", String.class.getCanonicalName(), "action to take when the borrowObject method is invoked when the pool is exhausted"),
	MAX_TOTAL("MaxTotal", Integer.class.getCanonicalName(), "maximum number of objects (across pools) that can exist at one time"),
	MAX_WAIT("MaxWait", Long.class.getCanonicalName(), "maximum amount of time (in milliseconds) the borrowObject method should block before throwing an exception when the pool is exhausted"),
	MIN_EVICTABLE_IDLE_TIME("MinEvictableIdleTime", Long.class.getCanonicalName(), "number of milliseconds an object may sit idle in the pool before it is eligible for eviction"),
	TIME_BETWEEN_EVICTION_RUNS("TimeBetweenEvictionRuns", Long.class.getCanonicalName(), "number of milliseconds to sleep between runs of the idle object evictor thread");

	/**
	 * Must match an ObjectPoolMBean getter once the "get" prefix is added. For example,
	 * "MinEvictableIdleTime" resolves to getMinEvictableIdleTime. A mismatch makes reading that
	 * attribute throw AttributeNotFoundException.
	 */
	protected final String name;
	protected final String className;
	protected final String description;

	JmxPoolAttributes(final String name, final String className, final String description)
	{
		this.name = name;
		this.className = className;
		this.description = description;
	}
}
