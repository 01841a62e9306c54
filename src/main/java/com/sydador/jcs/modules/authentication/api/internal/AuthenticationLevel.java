package com.sydador.jcs.modules.authentication.api.internal;

/**
 * How far a login provider has checked the user it asks a session for.
 */
public enum AuthenticationLevel {

	/**
	 * The user's identity was confirmed by a simple check, such as an NTLM logon or a SAML name.
	 */
	SIMPLE,

	/**
	 * The user's identity was fully established, such as by a trusted single sign-on or a SID check.
	 */
	FULL
}
