package com.sydador.connector.authentication;

import java.io.Serializable;

/**
 * What the server hands out on logon: the token every later call carries and the identity it was
 * issued for.
 */
public interface Session extends Serializable {

	/**
	 * @return the token the server knows this session by
	 */
	int token();

	String username();

	String tenant();

	LicenseType license();
}
