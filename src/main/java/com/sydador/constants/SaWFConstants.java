package com.sydador.constants;

/**
 * Constants of the workflow.
 */
public final class SaWFConstants {

	/**
	 * The commands that can be executed on a task. The commands a user may pick as transitions lie
	 * from WF_FORWARD to WF_ASSIGNTOME.
	 */
	public enum CommandId {
		WF_START(1),
		WF_TERMINATE(2),
		WF_HOLD(3),
		WF_RESETHOLD(4),
		WF_PAUSE(5),
		WF_RUN(6),
		WF_ESCALATION(7),
		WF_REMOVE(8),
		WF_REMOVENOTICE(9),
		WF_SETNODE(10),
		WF_SETUSER(11),
		WF_CHANGEOWNER(12),
		WF_NOTRESPONSIBLE(13),
		WF_FORWARD(14),
		WF_APPROVE(15),
		WF_REJECT(16),
		WF_REWORK(17),
		WF_PUTBACK(18),
		WF_REASSIGN(19),
		WF_TAKE(20),
		WF_ASSIGNTOME(21);

		private final int id;

		CommandId(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	private SaWFConstants() {
	}
}
