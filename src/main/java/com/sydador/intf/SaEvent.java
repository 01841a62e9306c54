package com.sydador.intf;

/**
 * A server event. Classic mode delivers no events (see SaClassicConnector.removeEvent).
 */
public interface SaEvent {
}
