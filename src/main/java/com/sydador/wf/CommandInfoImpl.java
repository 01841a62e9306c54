package com.sydador.wf;

import com.sydador.constants.SaWFConstants.CommandId;
import com.sydador.intf.wf.CommandInfo;

import java.io.Serializable;

public class CommandInfoImpl implements CommandInfo, Serializable {

	private static final long serialVersionUID = 1L;

	private final CommandId command;
	private final String name;
	private final boolean enabled;
	private final int transition;
	private final boolean userRequired;
	private final boolean commentRequired;

	/**
	 * @param command the command
	 * @param name the name shown for it (a transition's name), may be null
	 * @param enabled whether it may be executed now
	 * @param transition the transition of a WF_FORWARD, else 0
	 * @param userRequired whether a user (next actor) must be given
	 * @param commentRequired whether a comment must be given
	 */
	public CommandInfoImpl(CommandId command, String name, boolean enabled, int transition, boolean userRequired,
			boolean commentRequired) {
		this.command = command;
		this.name = name;
		this.enabled = enabled;
		this.transition = transition;
		this.userRequired = userRequired;
		this.commentRequired = commentRequired;
	}

	@Override
	public CommandId getCommand() {
		return command;
	}

	@Override
	public int getTransition() {
		return transition;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isUserRequired() {
		return userRequired;
	}

	public boolean isCommentRequired() {
		return commentRequired;
	}
}
