package com.sydador.operations.workflow;

import com.sydador.connector.wf.TaskUserSelection;
import com.sydador.intf.wf.TaskInfo;
import com.sydador.operations.Operation;

/**
 * Reads which users may be chosen as next actors when a task takes a transition.
 */
public class ReadSelectableUsersForTransition extends Operation<TaskUserSelection> {

	private static final long serialVersionUID = 1L;

	private final TaskInfo taskInfo;
	private final int transition;

	/**
	 * @param taskInfo the task, as the server sent it (so Serializable)
	 * @param transition the id of the transition
	 */
	public ReadSelectableUsersForTransition(TaskInfo taskInfo, int transition) {
		this.taskInfo = taskInfo;
		this.transition = transition;
	}

	public TaskInfo getTaskInfo() {
		return taskInfo;
	}

	public int getTransition() {
		return transition;
	}
}
