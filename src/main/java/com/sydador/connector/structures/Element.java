/*
 * Pairs a file name and index with two identifiers built from raw strings: a DocumentId from a
 * definition and a revision string, and an ElementId from a document uid. The constructor is
 * protected and sets nothing, so only buildElement fills the private fields. toUniqueKey then
 * joins the two revision strings into a map key.
 */
package com.sydador.connector.structures;

import com.sydador.connector.structures.identifiers.DocumentId;
import com.sydador.connector.structures.identifiers.ElementId;
import com.sydador.intf.SaDocInfo;

public class Element {

	private String filename;
	private int index;
	private DocumentId documentId;
	private ElementId elementId;
	
	protected Element() {
	}
	
	public String getFilename() {
		return filename;
	}

	public int getIndex() {
		return index;
	}

	public DocumentId getDocumentId() {
		return documentId;
	}

	public ElementId getElementId() {
		return elementId;
	}

	/**
	 * Unpacks name, number and doc uid from the server info and delegates to the string overload.
	 */
	public static Element buildElement(String definition, String xhdoc, SaDocInfo.ElementInfo info) {
		return Element.buildElement(definition, xhdoc, info.getName(), info.getNumber(), info.getDocUid());
	}
	
	public static Element buildElement(String definition, String xhdoc, String filename, int index, String docUid) {
		Element element = new Element();
		
		element.filename = filename;
		element.index = index;
		
		element.documentId = DocumentId.documentId(definition)
				.revision(xhdoc)
				.build();
		
		// ElementId.elementId treats its argument as a revision string, so the docUid becomes this
		// element's revision ID and the first half of toUniqueKey.
		element.elementId = ElementId.elementId(docUid)
				.build();
		
		return element;
	}
	
	/**
	 * Returns every element as a unique key only for used in HashMaps etc. <p>
	 * <b>Warning:</b> this key is not reversible, it uses the rev-fields.   
	 * 
	 * @return combined key ('revElement'@'revDocument') 
	 */
	public String toUniqueKey() {
		final StringBuilder builder = new StringBuilder();
		
		builder.append(getElementId().revisionID().get())
			.append('@')
			.append(getDocumentId().revisionID().get());
		
		return builder.toString();
	}
}
