package com.sydador.intf;

import java.io.Serializable;

/**
 * The description of one field of a document class.
 */
public class SaFieldDescription implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final int type;
	private final boolean mandatory;

	/**
	 * @param name the field name
	 * @param type the field's SQL type, a {@link java.sql.Types} code
	 * @param mandatory whether a new document must have a value for the field
	 */
	public SaFieldDescription(String name, int type, boolean mandatory) {
		this.name = name;
		this.type = type;
		this.mandatory = mandatory;
	}

	public String getName() {
		return name;
	}

	/**
	 * The field's SQL type, a {@link java.sql.Types} code.
	 */
	public int getType() {
		return type;
	}

	public boolean isMandatory() {
		return mandatory;
	}
}
