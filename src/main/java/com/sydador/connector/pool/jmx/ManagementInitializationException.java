/*
 * Checked exception carrying the cause of a failed MBean naming, registration or unregistration.
 */
package com.sydador.connector.pool.jmx;

public class ManagementInitializationException extends Exception
{
	private static final long serialVersionUID = 414584540756760644L;
	public ManagementInitializationException(final String message, final Throwable cause)
	{
		super(message, cause);
	}
}
