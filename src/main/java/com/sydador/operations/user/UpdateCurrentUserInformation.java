package com.sydador.operations.user;

import com.sydador.intf.MutableUserInformation;
import com.sydador.operations.Operation;

/**
 * Changes the session's user's information. The result is true once it is stored.
 */
public class UpdateCurrentUserInformation extends Operation<Boolean> {

	private static final long serialVersionUID = 1L;

	private final MutableUserInformation changes;

	/**
	 * @param changes the values to change; a value left null is kept
	 */
	public UpdateCurrentUserInformation(MutableUserInformation changes) {
		this.changes = changes;
	}

	public MutableUserInformation getChanges() {
		return changes;
	}
}
