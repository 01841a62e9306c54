/*
 * Holds a document class's name and its field descriptions; the constructor stores the array it is
 * given as is, without a copy.
 */
package com.sydador.intf;

import java.io.Serializable;

/**
 * A document class definition: its name and fields.
 */
public class DDC implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final SaFieldDescription[] fieldDescriptions;

	public DDC(String name, SaFieldDescription[] fieldDescriptions) {
		this.name = name;
		this.fieldDescriptions = fieldDescriptions;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the stored array itself, so a change to an element shows in this DDC.
	 */
	public SaFieldDescription[] getFieldDescriptions() {
		return fieldDescriptions;
	}
}
