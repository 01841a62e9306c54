package com.sydador.intf;

/**
 * Listener for server events. Classic mode registers none and never calls one.
 */
public interface SaEventListener {
}
