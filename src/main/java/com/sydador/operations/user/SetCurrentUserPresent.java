package com.sydador.operations.user;

import com.sydador.operations.Operation;

/**
 * Tells the server whether the session's user is present. The result is true once it is recorded.
 */
public class SetCurrentUserPresent extends Operation<Boolean> {

	private static final long serialVersionUID = 1L;

	private final boolean present;

	public SetCurrentUserPresent(boolean present) {
		this.present = present;
	}

	public boolean isPresent() {
		return present;
	}
}
