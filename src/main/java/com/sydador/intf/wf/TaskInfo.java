package com.sydador.intf.wf;

/**
 * A workflow task.
 */
public interface TaskInfo {

	ProcessInfo getProcessInfo();
}
