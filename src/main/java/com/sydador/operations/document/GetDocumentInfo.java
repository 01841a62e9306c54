package com.sydador.operations.document;

import com.sydador.intf.SaDocInfo;
import com.sydador.operations.Operation;

/**
 * Reads the information about a document; the result is null when there is no such document.
 */
public class GetDocumentInfo extends Operation<SaDocInfo> {

	private static final long serialVersionUID = 1L;

	private final String hDoc;
	private final boolean currentRevision;
	private final boolean resolveLinks;
	private final boolean forceSizeDetermination;

	/**
	 * @param hDoc the HDOC of the document
	 * @param currentRevision whether the latest revision is read rather than the one hDoc names
	 * @param resolveLinks whether a link is resolved to the document it shows
	 * @param forceSizeDetermination whether the sizes of the elements are determined even when that
	 *            is costly
	 */
	public GetDocumentInfo(String hDoc, boolean currentRevision, boolean resolveLinks,
			boolean forceSizeDetermination) {
		this.hDoc = hDoc;
		this.currentRevision = currentRevision;
		this.resolveLinks = resolveLinks;
		this.forceSizeDetermination = forceSizeDetermination;
	}

	public String getHDoc() {
		return hDoc;
	}

	public boolean isCurrentRevision() {
		return currentRevision;
	}

	public boolean isResolveLinks() {
		return resolveLinks;
	}

	public boolean isForceSizeDetermination() {
		return forceSizeDetermination;
	}
}
