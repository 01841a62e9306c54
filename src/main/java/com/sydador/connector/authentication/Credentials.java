package com.sydador.connector.authentication;

import java.io.Serializable;

/**
 * The keys a client logs on with. The server picks the login provider registered for the key's
 * class, so a key is sent over RMI as it is.
 */
public interface Credentials extends Serializable {
}
