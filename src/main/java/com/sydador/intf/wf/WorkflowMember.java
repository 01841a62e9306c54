package com.sydador.intf.wf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A member of the workflow organisation (user, group or unit) with the members below it.
 */
public class WorkflowMember implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final String name;
	private final List<WorkflowMember> children = new ArrayList<WorkflowMember>();

	public WorkflowMember(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The members below this one; the list is live, the server adds to it.
	 */
	public List<WorkflowMember> getChildren() {
		return children;
	}
}
