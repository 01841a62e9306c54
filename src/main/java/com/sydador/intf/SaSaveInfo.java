package com.sydador.intf;

import java.io.Serializable;

/**
 * What the server reports after storing a document.
 */
public class SaSaveInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String hdoc;

	/**
	 * @param hdoc the HDOC of the stored revision
	 */
	public SaSaveInfo(String hdoc) {
		this.hdoc = hdoc;
	}

	public String getHdoc() {
		return hdoc;
	}
}
