package com.sydador.intf.wf;

/**
 * A workflow actor, known to the server by its full name.
 */
public interface ActorInfo {

	String getActorFullName();
}
