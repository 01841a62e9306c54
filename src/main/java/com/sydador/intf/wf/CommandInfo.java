package com.sydador.intf.wf;

import com.sydador.constants.SaWFConstants.CommandId;

/**
 * A command that can be executed on a task.
 */
public interface CommandInfo {

	/**
	 * The command, or null when the server does not know it.
	 */
	CommandId getCommand();

	/**
	 * The transition a WF_FORWARD command follows.
	 */
	int getTransition();
}
