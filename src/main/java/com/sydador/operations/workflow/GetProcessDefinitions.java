package com.sydador.operations.workflow;

import com.sydador.operations.Operation;
import com.sydador.wf.ProcessDefinitionDescriptor;

import java.util.ArrayList;

/**
 * Reads the process definitions that can be started for documents of a class.
 */
public class GetProcessDefinitions extends Operation<ArrayList<ProcessDefinitionDescriptor>> {

	private static final long serialVersionUID = 1L;

	private final String ddcName;

	public GetProcessDefinitions(String ddcName) {
		this.ddcName = ddcName;
	}

	public String getDdcName() {
		return ddcName;
	}
}
