package com.sydador.osgi.server.plugin.workflow.converter;

import java.io.Serializable;

/**
 * A BPMN process model to be stored on the server (storeBpmn).
 */
public class BpmnImportDescription implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String ddcName;
	private final byte[] bpmn;

	/**
	 * @param name the name the process definition gets
	 * @param ddcName the document class whose documents it can be started for
	 * @param bpmn the BPMN 2.0 XML document
	 */
	public BpmnImportDescription(String name, String ddcName, byte[] bpmn) {
		this.name = name;
		this.ddcName = ddcName;
		this.bpmn = bpmn;
	}

	public String getName() {
		return name;
	}

	public String getDdcName() {
		return ddcName;
	}

	public byte[] getBpmn() {
		return bpmn;
	}
}
