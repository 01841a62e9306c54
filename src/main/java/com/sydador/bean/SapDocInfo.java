/*
 * Holds the HDOC and class name of the document that a SAP link names, both set once when the
 * object is created.
 */
package com.sydador.bean;

import java.io.Serializable;

/**
 * The document a SAP link names.
 */
public class SapDocInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String hdoc;
	private final String ddcName;

	public SapDocInfo(String hdoc, String ddcName) {
		this.hdoc = hdoc;
		this.ddcName = ddcName;
	}

	public String getHdoc() {
		return hdoc;
	}

	public String getDdcName() {
		return ddcName;
	}
}
