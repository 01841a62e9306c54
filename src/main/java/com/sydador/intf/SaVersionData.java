package com.sydador.intf;

import java.io.Serializable;

/**
 * The metadata of an archived version of a document.
 */
public class SaVersionData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final SaPropertyValue[] values;
	private final String versionComment;

	/**
	 * @param values the field values of the version
	 * @param versionComment the comment the version was stored with
	 */
	public SaVersionData(SaPropertyValue[] values, String versionComment) {
		this.values = values;
		this.versionComment = versionComment;
	}

	public SaPropertyValue[] getValues() {
		return values;
	}

	public String getVersionComment() {
		return versionComment;
	}
}
