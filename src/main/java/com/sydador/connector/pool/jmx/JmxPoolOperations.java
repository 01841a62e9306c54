/*
 * Describes the operations ObjectPoolMBean advertises, and getOperationInfos builds one
 * MBeanOperationInfo per constant. A client call goes to ObjectPoolMBean.invoke, which loads each
 * signature class name and calls the public method with this name. Each entry's name and parameter
 * types must therefore match a real method.
 */
package com.sydador.connector.pool.jmx;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

enum JmxPoolOperations
{	
	EVICT ("evict", "Evicts examined objects that meet the criteria for eviction", new MBeanParameterInfo[]{}, "void", MBeanOperationInfo.ACTION),
	CLEAR ("clear", "Clears any objects sitting idle in the pool", new MBeanParameterInfo[]{}, "void", MBeanOperationInfo.ACTION),
	GET_SESSIONS_FOR_USER ("getSessionsForUser", "Gets active and idle session counts for a user", getUserKeyParams(), String.class.getCanonicalName(), MBeanOperationInfo.INFO),
	/**
	 * Shares the name "clear" with CLEAR. Only the four-parameter signature lets invoke select
	 * clear(String, String, String, Integer) rather than clear().
	 */
	CLEAR_POOL ("clear", "Clears the specified pool, removing all pooled instances corresponding to the given key", getUserKeyParams(), "void", MBeanOperationInfo.ACTION),
	CLEAR_OLDEST ("clearOldest", "Clears oldest 15% of objects in pool", new MBeanParameterInfo[]{}, "void", MBeanOperationInfo.ACTION);
	
	protected final String name;
	protected final String description;
	protected final MBeanParameterInfo[] parameters;
	protected final String returnType;
	protected int impact;
	
	/**
	 * The order name, password, system, type matches the argument order of clear and
	 * getSessionsForUser, which build a UsernamePasswordKey from them.
	 */
	private static MBeanParameterInfo[] getUserKeyParams()
	{
		MBeanParameterInfo name = new MBeanParameterInfo("name", String.class.getCanonicalName(), "Username");
		MBeanParameterInfo password = new MBeanParameterInfo("password", String.class.getCanonicalName(), "Password");
		MBeanParameterInfo system = new MBeanParameterInfo("system", String.class.getCanonicalName(), "System");
		MBeanParameterInfo type = new MBeanParameterInfo("type", Integer.class.getCanonicalName(), "Type");
		
		return new MBeanParameterInfo[] { name, password, system, type };
	}
	
	JmxPoolOperations(final String name, final String description, final MBeanParameterInfo[] parameters, final String returnType, final int impact)
	{
		this.name = name;
		this.description = description;
		this.parameters = parameters;
		this.returnType = returnType;
		this.impact = impact;
	}
}
