package com.sydador.connector.exceptions;

import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaSystemException;

/**
 * Simple helper class to avoid code duplication.
 * Use this class to throw exceptions throughout the connector logic.
 * 
 */
public class ConnectorExceptions {
	
	/**
	 * DO NOT CONSTRUCTE!
	 * Use class as static only!
	 */
	private ConnectorExceptions() {
		// DO NOT CONSTRUCTE!
	}

	/**
	 * Thrown if no command is available for the connection,
	 * e.g. because the RMI server is not running or not reachable.
	 * @throws SaSystemException
	 */
    public static void throwMissingConnection() throws SaSystemException {
        // Every helper here always throws. Because they are declared void, the compiler cannot see
        // that, so callers may still need a return or throw after the call.
        throw new SaSystemException("Missing connection: No command found. Check if RMI server is running and available.");
    }
    
    /**
     * This type of exception is thrown when the RMI version of
     * the server does not match the expected one.
     *  
     * @throws SaSystemException
     */
    public static void throwWrongRMIVersion() throws SaSystemException {
    	// The expected version in this message is fixed text; it is not read from the server or
    	// the connector.
    	throw new SaSystemException("Wrong RMI version, expected:1.4.8");
    }
    
    /**
     * This type of exception is thrown if the user is not logged in but
     * tries to use an operation which requires a logon.
     * Use this method to construct and throw an exception of this instance.
     * @throws SaAuthenticationException
     */
    public static void throwNotLoggedOn() throws SaAuthenticationException {
    	// Same message as throwNotLoggedOn(Throwable), so both forms read alike in logs.
    	throw new SaAuthenticationException("User is not logged in.");
    }
    
    /**
     * This type of exception is thrown if the user is not logged in but
     * tries to use an operation which requires a logon.
	 * Use this method to construct and throw an exception of this instance.
	 * This method also adds the given exception to the new constructed exception.
     * @throws SaAuthenticationException
     */
    public static void throwNotLoggedOn(Throwable throwable) throws SaAuthenticationException {
    	// The cause is kept, so its stack trace appears under the authentication failure.
    	throw new SaAuthenticationException("User is not logged in.", throwable);
    }
    
    /**
     * Throws a system exception with the given message.
     * 
     * @param message message describing the cause.
     * @throws SaSystemException
     */
	public static void throwSystemException(final String message) throws SaSystemException {
		// The message is passed as given, so the caller supplies all context.
		throw new SaSystemException(message);
	}
	
	/**
     * Throws a system exception with the given message and cause.
     * 
     * @param message message describing the cause.
     * @param throwable the cause.
     * @throws SaSystemException
     */
	public static void throwSystemException(final String message, final Throwable throwable) throws SaSystemException {
		// Use this form when a lower-level exception should stay visible as the cause.
		throw new SaSystemException(message, throwable);
	}
	
	/**
     * Throws a system exception wrapping the given cause.
     * 
     * @param throwable the cause.
     * @throws SaSystemException
     */
	public static void throwSystemException(final Throwable throwable) throws SaSystemException {
		throw new SaSystemException(throwable);
	}

}
