package com.sydador.connector.pool.jmx;

import com.sydador.connector.authentication.LicenseType;
import com.sydador.connector.authentication.keys.UsernamePasswordKey;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ReflectionException;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * Read-only management view of the pool. Attributes and operations are dispatched by reflection on
 * this class's public methods, so the names in JmxPoolAttributes and JmxPoolOperations must stay
 * in step with the methods here.
 */
public class ObjectPoolMBean implements DynamicMBean
{
	private final ManagedGenericKeyedObjectPool pool;
	
	public ObjectPoolMBean(final ManagedGenericKeyedObjectPool pool)
	{
		this.pool = pool;
	}
	
	/**
	 * @return the number of instances currently borrowed from this pool
     * @see GenericKeyedObjectPool#getNumActive
	 */
	public int getNumActive()
	{
		return this.pool.getNumActive();
	}
	
	/**
	 * @return the number of instances currently idle in this pool.
	 * @see GenericKeyedObjectPool#getNumIdle
	 */
	public int getNumIdle()
	{
		return this.pool.getNumIdle();
	}
	
	/**
	 * @return the cap on the number of active instances per key.
	 * @see GenericKeyedObjectPool#getMaxActive
	 */
	public int getMaxActive()
	{
		return this.pool.getMaxActive();
	}
	
	/**
	 * @return the maximum number of instances that can be idle at one time per key.
	 * @see GenericKeyedObjectPool#getMaxIdle
	 */
	public int getMaxIdle()
	{
		return this.pool.getMaxIdle();
	}
	
	/**
	 * @return the minimum number of instances that can be idle at one time per key.
	 * @see GenericKeyedObjectPool#getMinIdle
	 */
	public int getMinIdle()
	{
		return this.pool.getMinIdle();
	}
	
	/**
	 * @return the maximum number of instance, across all pools, that can exist at one time.
	 * @see GenericKeyedObjectPool#getMaxTotal
	 */
	public int getMaxTotal()
	{
		return this.pool.getMaxTotal();
	}
	
	/**
	 * @return the maximum amount of time, in milliseconds, the pool blocks on object borrow when "exhausted".
	 * @see GenericKeyedObjectPool#getMaxWait
	 */
	public long getMaxWait()
	{
		return this.pool.getMaxWait();
	}
	
	/**
	 * @return the minimum amount of time, in milliseconds, an object can be in the pool before being eligible for eviction.
	 * @see GenericKeyedObjectPool#getMinEvictableIdleTimeMillis
	 */
	public long getMinEvictableIdleTime()
	{
		return this.pool.getMinEvictableIdleTimeMillis();
	}
	
	/**
	 * @return the minimum amount of time, in milliseconds, to let an evictor thread sleep between runs.
	 * @see GenericKeyedObjectPool#getTimeBetweenEvictionRunsMillis
	 */
	public long getTimeBetweenEvictionRuns()
	{
		return this.pool.getTimeBetweenEvictionRunsMillis();
	}
	
	/**
	 * Returns a string describing what action the pool takes when the pool is exhausted and one attempts to borrow an object for the pool.  
	 * @return a string describing what action the pool takes when the pool is exhausted
	 */
	public String getWhenExhaustedAction()
	{
		// Maps the pool's byte constant to its name. Any other value yields "?".
		byte action = this.pool.getWhenExhaustedAction();
		
		if(action == GenericKeyedObjectPool.WHEN_EXHAUSTED_BLOCK)
			return "WHEN_EXHAUSTED_BLOCK";
		else if(action == GenericKeyedObjectPool.WHEN_EXHAUSTED_FAIL)
			return "WHEN_EXHAUSTED_FAIL";
		else if(action == GenericKeyedObjectPool.WHEN_EXHAUSTED_GROW)
			return "WHEN_EXHAUSTED_GROW";
		else
			return "?";
	}

	/**
	 * Evicts examined objects that meet the criteria for eviction 
     * (first by idle time, then using the configured {@link org.apache.commons.pool.PoolableObjectFactory factory}).
     * 
     * @see GenericKeyedObjectPool#evict().
	 */
	public void evict() throws Exception
	{
		this.pool.evict();		
	}
	
	/**
	 * Clears any objects sitting idle in the pool, releasing any associated resources (optional operation).
	 * @see GenericKeyedObjectPool#clear().
	 */
	public void clear()
	{
		this.pool.clear();
	}
	
	/**
	 * Clears the specified pool, removing all pooled instances corresponding to the given key 
	 * (optional operation). Clearing the pool associated with a given key is supposed to release 
	 * any associated resources such as idle instances for the key. Clearing can be seen as an 
	 * alternative to passivation or eviction for freeing up resources for certain keys. 
	 * Use with care.
	 * 
	 * @see GenericKeyedObjectPool#clear(Object).
	 * 
	 * @param name the username.
	 * @param password the password.
	 * @param system the system.
	 * @param type the type.
	 */
	public void clear(final String name, final String password, final String system, final Integer type)
	{
		// The key takes the license type second-to-last, ahead of system, so argument order
		// differs from this method's parameters. type goes through LicenseType.from before use.
		final UsernamePasswordKey key = new UsernamePasswordKey(name, password, LicenseType.from(type), system);
		this.pool.clear(key);
	}
	
	/**
	 * Clears oldest 15% of objects in pool by calling clear method of factory and passing objects.
	 * 
	 * @see GenericKeyedObjectPool#clearOldest().
	 */
	public void clearOldest()
	{
		this.pool.clearOldest();
	}
	
	/**
	 * Get active and idle session counts for a user.
	 * 
	 * @param name the username.
	 * @param password the password.
	 * @param system the system.
	 * @param type the type.
	 * @return active and idle session counts for a user.
	 */
	public String getSessionsForUser(final String name, final String password, final String system, final Integer type)
	{
		// Same key construction as clear. A result looks like "NumIdle: 2, NumActive: 1".
		final UsernamePasswordKey key = new UsernamePasswordKey(name, password, LicenseType.from(type), system);

		final int numIdle = this.pool.getNumIdle(key);
		final int numActive = this.pool.getNumActive(key);

		return "NumIdle: " + numIdle + ", NumActive: " + numActive;
	}
	
	public Object getAttribute(final String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		try
		{
			// The null arrays mean no parameters. getMethod sees only public methods. An exception
			// thrown by the getter arrives as InvocationTargetException and is rethrown wrapped in
			// ReflectionException.
			return ObjectPoolMBean.this.getClass().getMethod("get" + attribute, (Class<?>[])null).invoke(this, (Object[])null);
		}
		catch(NoSuchMethodException exception)
		{
			throw new AttributeNotFoundException("Attribute " + attribute + " does not exist.");
		}
		catch(IllegalArgumentException exception)
		{
			throw new ReflectionException(exception);
		}
		catch (SecurityException e)
		{
			throw new ReflectionException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new ReflectionException(e);
		}
		catch (InvocationTargetException e)
		{
			throw new ReflectionException(e);
		}
	}	
	
	public void setAttribute(final Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException,  ReflectionException
	{		
		/* Attributes are read-only; changes are ignored. */
	}
	
	public AttributeList getAttributes(final String[] attributes)
	{
		AttributeList list = new AttributeList();
		// A failing attribute does not abort the batch. It is returned with a null value instead.
		for(final String attribute : attributes)
		{
			try
			{
				list.add(new Attribute(attribute, this.getAttribute(attribute)));
			}
			catch(Exception e)
			{
				list.add(new Attribute(attribute, null));
			}
		}
		return list;
	}
	
	public AttributeList setAttributes(final AttributeList attributes)
	{
		return null;
	}
	
	public Object invoke(final String actionName, final Object[] params, final String[] signature) throws MBeanException, ReflectionException
	{
		// signature holds class names such as "java.lang.String". Each one is loaded through this
		// class's loader, so primitive names cannot be resolved and operations must use wrapper
		// types.
		final Class<?>[] sig = new Class<?>[signature.length];
		
		try
		{
			for(int i=0; i<sig.length; i++)
				sig[i] = ObjectPoolMBean.this.getClass().getClassLoader().loadClass(signature[i]);
			
			// Overloads such as clear() and clear(String, String, String, Integer) are selected by
			// the loaded signature.
			return ObjectPoolMBean.this.getClass().getMethod(actionName, sig).invoke(this, params);
		}
		catch (InvocationTargetException e)
		{
			throw new ReflectionException(e);
		}
		catch (SecurityException e)
		{
			throw new ReflectionException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new ReflectionException(e);
		}
		catch (NoSuchMethodException e)
		{
			throw new ReflectionException(e);
		}
		catch (ClassNotFoundException e)
		{
			throw new ReflectionException(e);
		}
	}

	public MBeanInfo getMBeanInfo()
	{ 						
		// Built fresh on every call from the two enums.
		return new MBeanInfo(this.getClass().getCanonicalName(),
				"ClassicConnecor pool management",
				this.getAttributeInfos(),
				this.getConstructorInfos(),
				this.getOperationInfos(),
				new MBeanNotificationInfo[] { } );
	}
	
	private MBeanAttributeInfo[] getAttributeInfos()
	{
		List<MBeanAttributeInfo> infos = new ArrayList<MBeanAttributeInfo>();
		// Each attribute is declared readable, not writable, and not an "is" getter, which agrees
		// with setAttribute ignoring writes.
		for(JmxPoolAttributes attr : EnumSet.allOf(JmxPoolAttributes.class))
			infos.add(new MBeanAttributeInfo(attr.name, attr.className, attr.description, true, false, false));

		return infos.toArray(new MBeanAttributeInfo[infos.size()]);
	}
	
	private MBeanConstructorInfo[] getConstructorInfos()
	{
		try
		{
			// Advertises the one public constructor. If the lookup fails, null is returned, which
			// MBeanInfo treats as no constructors.
			MBeanConstructorInfo info = new MBeanConstructorInfo("Default constructor", ObjectPoolMBean.this.getClass().getConstructor(ManagedGenericKeyedObjectPool.class));
			return new MBeanConstructorInfo[] { info };
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
		catch (SecurityException e)
		{
			return null;
		}
	}
	
	private MBeanOperationInfo[] getOperationInfos()
	{
		List<MBeanOperationInfo> infos = new ArrayList<MBeanOperationInfo>();
		// EnumSet.allOf iterates in declaration order, so operations appear in the same order as
		// the enum.
		for(JmxPoolOperations op : EnumSet.allOf(JmxPoolOperations.class))
		{
			MBeanOperationInfo info = new MBeanOperationInfo(op.name, op.description, op.parameters, op.returnType, op.impact);
			infos.add(info);
		}
		
		return infos.toArray(new MBeanOperationInfo[infos.size()]);
	}
}
