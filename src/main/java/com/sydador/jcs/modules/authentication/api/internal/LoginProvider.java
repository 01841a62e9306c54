package com.sydador.jcs.modules.authentication.api.internal;

import com.sydador.connector.authentication.Credentials;
import com.sydador.connector.authentication.Session;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs on with one class of {@link Credentials}. Each key class registers its provider in
 * {@link LoginProviders} when it is loaded.
 */
public interface LoginProvider {

	/**
	 * Checks the credentials and opens a session through the service.
	 *
	 * @param configuration the server's settings
	 */
	Session login(Credentials credentials, Map<String, String> configuration, AuthenticationService service) throws RemoteException;

	/**
	 * The providers by key class.
	 */
	final class LoginProviders {

		private static final Map<Class<? extends Credentials>, LoginProvider> PROVIDERS = new ConcurrentHashMap<>();

		private LoginProviders() {
		}

		/**
		 * Registers the provider for the key class; a later registration for the same class replaces it.
		 */
		public static void register(Class<? extends Credentials> keyClass, LoginProvider provider) {
			PROVIDERS.put(keyClass, provider);
		}

		/**
		 * @return the provider registered for exactly this key class, or null
		 */
		public static LoginProvider get(Class<? extends Credentials> keyClass) {
			try {
				// a key class registers its provider in its static initializer
				Class.forName(keyClass.getName(), true, keyClass.getClassLoader());
			} catch (ClassNotFoundException e) {
				// the class object is at hand, so it is loaded already
			}
			return PROVIDERS.get(keyClass);
		}
	}
}
