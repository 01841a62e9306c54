package com.sydador.rmi;

/**
 * The features of the server the client is connected to.
 */
public interface SaFeature {

	/**
	 * @return <code>true</code> when the server offers the feature <code>name</code>
	 */
	boolean hasFeature(String name);
}
