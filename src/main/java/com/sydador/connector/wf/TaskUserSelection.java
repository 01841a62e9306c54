package com.sydador.connector.wf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The users that may be chosen as next actor for a transition, and how many of them.
 */
public final class TaskUserSelection implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum SelectionType {
		/** Not known, as for transition 0. */
		UNKNOWN,
		/** The transition takes no user. */
		NONE,
		/** Exactly one of the users is chosen. */
		SINGLE,
		/** One or more of the users are chosen. */
		MULTIPLE
	}

	private final SelectionType selectionType;
	private final List<String> users;

	private TaskUserSelection(SelectionType selectionType, List<String> users) {
		this.selectionType = selectionType;
		this.users = users;
	}

	/**
	 * A selection without users.
	 */
	public static TaskUserSelection create(SelectionType selectionType) {
		return new TaskUserSelection(selectionType, new ArrayList<String>());
	}

	/**
	 * A selection among the given users (full names).
	 */
	public static TaskUserSelection create(SelectionType selectionType, List<String> users) {
		return new TaskUserSelection(selectionType, new ArrayList<String>(users));
	}

	public SelectionType getSelectionType() {
		return selectionType;
	}

	public List<String> getUsers() {
		return users;
	}
}
