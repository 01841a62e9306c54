package com.sydador.bean;

import com.sydador.structures.DocumentInfo;

/**
 * What updateDocument changes in an existing document. Only what is given changes: fields not in
 * the metadata keep their values, and null content keeps the content (an empty array removes every
 * element; see {@link ContentStream} for the positions).
 */
public class UpdateDocumentInfo extends DocumentInfo {

	private final String documentHDoc;
	private boolean resolveLinks = true;
	private boolean checkin;

	/**
	 * @param ddcName the class of the document
	 * @param documentHDoc the HDOC of the document
	 */
	public UpdateDocumentInfo(String ddcName, String documentHDoc) {
		super(ddcName);
		this.documentHDoc = documentHDoc;
	}

	public String getDocumentHDoc() {
		return documentHDoc;
	}

	/**
	 * Whether an HDOC that names a link updates the linked document; true by default.
	 */
	public boolean getResolveLinks() {
		return resolveLinks;
	}

	public void setResolveLinks(boolean resolveLinks) {
		this.resolveLinks = resolveLinks;
	}

	/**
	 * Whether storing also checks the document in; false by default.
	 */
	public boolean getCheckin() {
		return checkin;
	}

	public void setCheckin(boolean checkin) {
		this.checkin = checkin;
	}
}
