package com.sydador.intf.wf;

import java.util.Date;

/**
 * What executeCommand sends to the server: user, process and command are given at construction
 * (see com.sydador.rmi.ContextInfoImpl), the rest is set before the command is sent.
 */
public interface ContextInfo {

	void setSync(boolean sync);

	void setTrusted(boolean trusted);

	void setWorkingTime(int workingTime);

	void setComment(String comment);

	void setAttachmentUID(String attachmentUID);

	/**
	 * The full name of the actor the command is executed for.
	 */
	void setAlias(String alias);

	/**
	 * The date of WF_HOLD and WF_ESCALATION.
	 */
	void setDate(Date date);

	/**
	 * The transition of WF_FORWARD.
	 */
	void setTransition(int transition);

	/**
	 * The activity of WF_SETNODE.
	 */
	void setActivity(int activity);
}
