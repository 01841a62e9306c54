/*
 * Contract for identifiers: a raw value plus a check that it is set.
 */
package com.sydador.connector.structures.identifiers;

public interface ID<Type> {

	Type get();
	boolean valid();
	
}
