package com.sydador.wf;

import java.io.Serializable;

/**
 * A process definition that can be started for a document class.
 */
public class ProcessDefinitionDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String description;

	/**
	 * @param name the name executeStartProcess takes
	 * @param description a text shown for it
	 */
	public ProcessDefinitionDescriptor(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
