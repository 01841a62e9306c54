/*
 * Describes a workflow attachment for AttachmentInfo by document handle, row id and definition;
 * only the handle may change after construction.
 */
package com.sydador.wf;

import com.sydador.intf.wf.AttachmentInfo;

import java.io.Serializable;

public class AttachmentInfoImpl implements AttachmentInfo, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Not final, unlike the other fields, because setDocUID replaces it; getDocUID returns the
	 * latest value.
	 */
	private String docUID;
	private final String sysRowId;
	private final String definition;

	public AttachmentInfoImpl(String docUID, String sysRowId, String definition) {
		this.docUID = docUID;
		this.sysRowId = sysRowId;
		this.definition = definition;
	}

	@Override
	public String getDocUID() {
		return docUID;
	}

	/**
	 * Set to the new handle after the attachment was updated.
	 */
	public void setDocUID(String docUID) {
		this.docUID = docUID;
	}

	@Override
	public String getSysRowId() {
		return sysRowId;
	}

	@Override
	public String getDefinition() {
		return definition;
	}
}
