package com.sydador.intf;

/**
 * Listener for connection status events. Classic mode registers none and never calls one.
 */
public interface SaStatusEventListener {
}
