/*
 * Holds one workflow actor's full name, set once, for the ActorInfo interface.
 */
package com.sydador.wf;

import com.sydador.intf.wf.ActorInfo;

public class ActorInfoImpl implements ActorInfo {

	private final String actorFullName;

	public ActorInfoImpl(String actorFullName) {
		this.actorFullName = actorFullName;
	}

	@Override
	public String getActorFullName() {
		return actorFullName;
	}
}
