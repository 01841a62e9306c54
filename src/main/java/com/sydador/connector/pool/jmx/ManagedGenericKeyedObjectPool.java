package com.sydador.connector.pool.jmx;

import com.sydador.connector.authentication.Credentials;
import com.sydador.connector.authentication.Session;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.commons.pool.KeyedPoolableObjectFactory;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * Keyed session pool that registers itself with the platform MBean server when built and
 * unregisters itself on close. The name is Sydador:ClassicConnectorPool=<poolName>, so poolName
 * must be unique within the JVM or registration fails.
 */
public class ManagedGenericKeyedObjectPool extends GenericKeyedObjectPool<Credentials, Session>
{
	private static final String KEY = "ClassicConnectorPool";
	private static final String DOMAIN = "Sydador";
	private ObjectName name;
	
	public ManagedGenericKeyedObjectPool(final KeyedPoolableObjectFactory<Credentials, Session> factory, final GenericKeyedObjectPool.Config config, final String poolName) throws ManagementInitializationException
	{
		super(factory, config);

		try
		{
			// A poolName containing characters not allowed in an unquoted value, such as ',' or
			// ':', raises MalformedObjectNameException.
			this.name = new ObjectName(DOMAIN, KEY, poolName);
		}
		catch (MalformedObjectNameException e)
		{
			// The caller never gets this pool to close, so the evictor super() started is stopped.
			this.setTimeBetweenEvictionRunsMillis(-1);
			throw new ManagementInitializationException(e.getMessage(), e);
		}
		
		// Runs only after super() has built the pool, so the MBean wraps a usable pool.
		this.registerMbean();
	}
	
	@Override
	public void close() throws Exception
	{
		// Unregisters first. If that throws, super.close() is not reached.
		this.unRegisterMbean();
		super.close();
	}
	
	private void registerMbean() throws ManagementInitializationException
	{
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        try
		{
			server.registerMBean(new ObjectPoolMBean(this), this.name);
		}
		catch (Exception e)
		{
			// The caller never gets this pool to close, so the evictor super() started is stopped.
			this.setTimeBetweenEvictionRunsMillis(-1);
			throw new ManagementInitializationException(e.getMessage(), e);
		}
	}
	
	private void unRegisterMbean() throws ManagementInitializationException
	{
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        try
		{
			server.unregisterMBean(this.name);
		}
		catch (Exception e)
		{
			throw new ManagementInitializationException(e.getMessage(), e);
		}
	}
}
