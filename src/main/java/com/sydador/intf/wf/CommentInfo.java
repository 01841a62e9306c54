package com.sydador.intf.wf;

import java.util.Date;

/**
 * A comment on a task.
 */
public interface CommentInfo {

	Date getDate();
}
