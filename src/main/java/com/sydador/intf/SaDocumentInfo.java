package com.sydador.intf;

import java.io.Serializable;

/**
 * One row of a query or folder result: the values of a document (or folder).
 */
public class SaDocumentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final SaPropertyValue[] values;

	public SaDocumentInfo(SaPropertyValue[] values) {
		this.values = values;
	}

	public SaPropertyValue[] getValues() {
		return values;
	}

	/**
	 * The value of the named field, whatever the case of either name; null when there is none.
	 */
	public SaPropertyValue getValue(String name) {
		for (SaPropertyValue value : values) {
			if (value.getName().equalsIgnoreCase(name)) {
				return value;
			}
		}
		return null;
	}
}
