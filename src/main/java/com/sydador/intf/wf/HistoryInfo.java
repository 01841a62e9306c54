package com.sydador.intf.wf;

import java.util.Date;

/**
 * An entry of a task's history.
 */
public interface HistoryInfo {

	Date getReceiveDate();

	/**
	 * The comments made on this entry, never null.
	 */
	CommentInfo[] getComments();
}
