package com.sydador.intf;

import java.io.Serializable;

/**
 * A named field of a document with its values (a multi-value field has several).
 */
public class SaPropertyValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Value[] values;

	/**
	 * @param name the field name
	 * @param values the values, each a String, Number, Boolean or java.util.Date
	 */
	public SaPropertyValue(String name, Serializable... values) {
		this.name = name;
		this.values = new Value[values.length];
		for (int i = 0; i < values.length; i++) {
			this.values[i] = new Value(values[i]);
		}
	}

	public String getName() {
		return name;
	}

	public Value[] getValues() {
		return values;
	}

	/**
	 * The first value as a string; null when the field has no value.
	 */
	public String getStringValue() {
		return values.length == 0 ? null : values[0].getStringValue();
	}

	/**
	 * One value of a field.
	 */
	public static class Value implements Serializable {

		private static final long serialVersionUID = 1L;

		private final Serializable value;

		public Value(Serializable value) {
			this.value = value;
		}

		public Serializable getValue() {
			return value;
		}

		/**
		 * A number narrowed to int, or a string parsed as one.
		 */
		public int getIntValue() {
			if (value instanceof Number) {
				return ((Number) value).intValue();
			}
			return Integer.parseInt(String.valueOf(value));
		}

		/**
		 * The value as a string; null for a null value.
		 */
		public String getStringValue() {
			return value == null ? null : value.toString();
		}
	}
}
