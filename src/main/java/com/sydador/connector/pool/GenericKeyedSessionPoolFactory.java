package com.sydador.connector.pool;

import com.sydador.connector.SaClassicConnector;
import com.sydador.connector.SaClassicConnectorImpl;
import com.sydador.connector.authentication.Credentials;
import com.sydador.connector.authentication.Session;
import com.sydador.exception.SaSystemException;

import java.io.File;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.pool.BaseKeyedPoolableObjectFactory;
import org.apache.commons.pool.KeyedPoolableObjectFactory;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Factory for the creation, validation and destruction of pooled Sydador
 * (client connector) {@link Session} instances, keyed by {@link Credentials}.
 * 
 * Each created session is a {@link PooledSession} which holds the
 * {@link SaClassicConnector} it was logged on with.
 * 
 * The {@link SaClassicConnector} is built either from a configuration path
 * (see {@link #init(String)}) or from configuration properties (see
 * {@link #init(Properties)}); without either, the default connector is used.
 * 
 */
public class GenericKeyedSessionPoolFactory extends BaseKeyedPoolableObjectFactory<Credentials, Session> implements KeyedPoolableObjectFactory<Credentials, Session> {

	/** Path of sydador properties (needed for connector) **/
	private String configPath;
	/** Sydador properties (can be used as alternative to configPath **/
	private Properties configProperties;

	/** Logger for {@link GenericKeyedSessionPoolFactory} **/
	private static final Logger LOGGER = org.apache.log4j.Logger.getLogger(GenericKeyedSessionPoolFactory.class.getName());

	/**
	 * Realizes the initialization for {@link GenericKeyedSessionPoolFactory}
	 * and can throw an exception if the given configPath is for properties
	 * invalid.
	 * 
	 * @throws Exception
	 */
	public void init(final String configPath) throws Exception {

		// The path is resolved on the classpath, relative to this class's package unless it starts
		// with '/'.
		final URL resource = getClass().getResource(configPath);
		if (resource == null) {
			GenericKeyedSessionPoolFactory.LOGGER.log(Level.FATAL,
				"Resource couldn't be found for Path \"" + configPath + "\"");
			throw new Exception("sydador.properties couldn't be found in '" + configPath + "' or is not configured.\n"
					+ "Failure while trying to initialize the Connection Pool.");
		}
		try {

			if (GenericKeyedSessionPoolFactory.LOGGER.isDebugEnabled()) {
				GenericKeyedSessionPoolFactory.LOGGER.log(Level.DEBUG,
					"Init(): Trying to set configPath: " + resource.toString());
			}

			// Only a resource on the file system converts to a File. For any other URL, the
			// failure is logged at debug level and configPath keeps its previous value, so
			// createConnector falls back to the properties or the default connector.
			this.configPath = new File(resource.toURI()).getAbsolutePath();
		} catch (final Exception e) {

			GenericKeyedSessionPoolFactory.LOGGER.log(Level.DEBUG,
				"Failure while trying to initialize the Connection Pool.", e);
		}

	}

	/**
	 * Backup init method that initialize {@link GenericKeyedSessionPoolFactory}
	 * with properties. Therefore it uses another way how Sydador connector
	 * connects.
	 * 
	 * @param configProperties
	 */
	public void init(Properties configProperties) {

		// Stored only. createConnector uses these properties only when no configPath was set.
		this.configProperties = configProperties;
	}

	/**
	 * Creates a new {@link PooledSession} for the given credentials by
	 * creating a new {@link SaClassicConnector} and logging on with it.
	 * The connector can be obtained via {@link PooledSession#connection()}.
	 * 
	 * @param credentials
	 *            Credentials key to create a session
	 * @return pooled Session from Sydador server instance
	 */

	@Override
	public Session makeObject(final Credentials credentials) throws Exception {

		// The pool passes the borrowing credentials as key. Each session gets its own new
		// connector, and a failed logon propagates, so nothing is pooled.
		if (credentials != null) {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("===== make object: " + credentials);
			}
			
			// in first step create new connector (means client api object for connection handling)
			// open connection to Sydador instance via connector model
			final SaClassicConnector connector = this.createConnector();
			
			// build pooled session which always distribute connector with session instance
			final PooledSession pooledSession = new PooledSession(connector.logon(credentials), connector);
			
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Created session for user '" + pooledSession.username() + "'");
			}

			// The session carries the connector it was logged on with, so destroyObject and
			// validateObject can reach it.
			return pooledSession;

		} else {

			throw new IllegalArgumentException("Illegal key specified");
		}
	}

	/**
	 * Destroys the given {@link Session} by logging off its
	 * {@link SaClassicConnector}.
	 * 
	 * @param key
	 *            Credentials key
	 * @param obj
	 *            Session object
	 */
	@Override
	public void destroyObject(final Credentials key, final Session obj) throws Exception {

		try {
			GenericKeyedSessionPoolFactory.LOGGER.info("===== destroy object: " + key);

			// Only a PooledSession holds the connector needed to log off; any other object is
			// rejected with an exception.
			if (obj instanceof PooledSession) {
				final PooledSession pooledSession = (PooledSession) obj;
				SaClassicConnector c = pooledSession.connection();
				try {
					// logging off is necessary because user rights and params
					// keeps permament for user
					c.logoff();
					c = null;
				} catch (final Exception e) {
					// maybe the session was already removed from the server
					// (can occur in webenvironments)
					GenericKeyedSessionPoolFactory.LOGGER.log(Level.INFO,
						"Failure at logging off the classic connector. Maybe it was timed out before. ExceptionMessage: " + e);
					c = null;
				} finally {
					// give connector to the garbage collection
					c = null;
				}
			} else {
				GenericKeyedSessionPoolFactory.LOGGER.log(Level.WARN,
					"Unsupported poolUtil object. It must be an instance of PooledSession.");
				throw new Exception("Unsupported poolUtil object. It must be an instance of PooledSession.");
			}

		} finally {
			// In finally, so the base class hook also runs when the object is rejected.
			super.destroyObject(key, obj);
		}
	}

	/**
	 * Validates the given {@link Session} by checking whether its connector
	 * is still alive.
	 * 
	 * @param key
	 *            Credentials key
	 * @param obj
	 *            Session object
	 * @return if the Session is still valid
	 */
	@Override
	public boolean validateObject(final Credentials key, final Session obj) {

		GenericKeyedSessionPoolFactory.LOGGER.info("===== validate object: " + key);

		if (obj instanceof PooledSession) {
			final PooledSession pooledSession = (PooledSession) obj;
			final SaClassicConnector c = pooledSession.connection();

			try {
				// A failing isAlive check counts as a dead session, so the pool destroys it
				// instead of handing it out.
				return c.isAlive();
			} catch (final SaSystemException e) {
				// maybe the session was already removed from the server (can
				// occur in webenvironments)
				GenericKeyedSessionPoolFactory.LOGGER.log(Level.DEBUG,
					"Failure at isAlive-check on the SaClassicConnector.", e);
				return false;
			}
		} else {
			GenericKeyedSessionPoolFactory.LOGGER.log(Level.ERROR,
				"Unsupported poolUtil object. It must be an instance of PooledSession.");
			// Other object types never validate, so the pool discards them.
			return false;
		}
	}

	/**
	 * Helping method to create a connection to Sydador.
	 * 
	 * The configuration path is preferred, then the configuration properties,
	 * otherwise the default connector is created.
	 * 
	 * 
	 * @return the new connector
	 */
	protected SaClassicConnector createConnector() {

		SaClassicConnector saConnector = null;

		// configPath takes precedence when both init variants were called.
		if (this.configPath != null) {

			saConnector = new SaClassicConnectorImpl(this.configPath);

		} else if (this.configProperties != null) {

			saConnector = new SaClassicConnectorImpl(this.configProperties);

		} else {

			saConnector = new SaClassicConnectorImpl();
		}

		return saConnector;
	}
}
