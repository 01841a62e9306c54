package com.sydador.intf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Information about a document: its variables and its content elements.
 */
public class SaDocInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Properties variableData;
	private final List<ElementInfo> elements;

	/**
	 * @param variableData the document's variables (e.g. SVRELEASE), empty when it has none
	 * @param elements the content elements, in order
	 */
	public SaDocInfo(Properties variableData, List<ElementInfo> elements) {
		this.variableData = variableData;
		this.elements = new ArrayList<ElementInfo>(elements);
	}

	public Properties getVariableData() {
		return variableData;
	}

	public List<ElementInfo> getElements() {
		return elements;
	}

	/**
	 * One content element of a document.
	 */
	public static class ElementInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String name;
		private final int number;
		private final String docUid;

		/**
		 * @param name the element's file name
		 * @param number its index in the document
		 * @param docUid the UID of the element's revision
		 */
		public ElementInfo(String name, int number, String docUid) {
			this.name = name;
			this.number = number;
			this.docUid = docUid;
		}

		public String getName() {
			return name;
		}

		public int getNumber() {
			return number;
		}

		public String getDocUid() {
			return docUid;
		}
	}
}
