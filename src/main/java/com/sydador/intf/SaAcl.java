package com.sydador.intf;

import java.io.Serializable;

/**
 * An access control list known to the server.
 */
public class SaAcl implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	public SaAcl(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
