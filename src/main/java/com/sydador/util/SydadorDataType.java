package com.sydador.util;

import com.sydador.intf.SaFieldDescription;
import com.sydador.intf.SaPropertyValue;
import com.sydador.structures.DocumentInfo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The kinds of values a field holds, by its SQL type ({@link SaFieldDescription#getType()}), and the
 * conversion of given values to them.
 * <ul>
 * <li>STRING (CHAR, VARCHAR, LONGVARCHAR, NCHAR, NVARCHAR, LONGNVARCHAR, CLOB, NCLOB): a String; a Number,
 * Boolean or Character gives its text.</li>
 * <li>INTEGER (TINYINT, SMALLINT, INTEGER) and LONG (BIGINT): an Integer or Long; from a Number or a text
 * that is a whole number in range ("12", "12.0", "1E3").</li>
 * <li>DECIMAL (DECIMAL, NUMERIC): a BigDecimal; DOUBLE (REAL, FLOAT, DOUBLE): a Double; from a Number or a
 * numeric text.</li>
 * <li>BOOLEAN (BOOLEAN, BIT): a Boolean; from "true"/"false"/"1"/"0" (any case) or the numbers 1 and 0.</li>
 * <li>DATE (DATE, TIMESTAMP, TIMESTAMP_WITH_TIMEZONE): a java.util.Date; from a Date, a Calendar or a text
 * "yyyy-MM-dd", optionally followed by " HH:mm", ":ss" and a fraction of a second ("T" may stand for the
 * blank), read in the JVM's time zone.</li>
 * <li>TIME (TIME): a java.util.Date on 1970-01-01; from a Date, a Calendar or a text "HH:mm" or "HH:mm:ss".</li>
 * </ul>
 * A null value, and for every kind but STRING a blank text, gives a null value (the field is emptied).
 * Values of other SQL types cannot be set.
 */
public enum SydadorDataType {
	STRING,
	INTEGER,
	LONG,
	DECIMAL,
	DOUBLE,
	BOOLEAN,
	DATE,
	TIME;

	private static final DateTimeFormatter DATE_TIME = new DateTimeFormatterBuilder()
			.appendPattern("uuuu-MM-dd")
			.optionalStart().appendLiteral(' ').appendPattern("HH:mm")
			.optionalStart().appendPattern(":ss")
			.optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 1, 9, true)
			.optionalEnd().optionalEnd().optionalEnd()
			.parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
			.parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
			.parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
			.toFormatter(Locale.ROOT)
			.withResolverStyle(ResolverStyle.STRICT);

	private static final DateTimeFormatter TIME_OF_DAY = DateTimeFormatter.ofPattern("HH:mm[:ss]", Locale.ROOT)
			.withResolverStyle(ResolverStyle.STRICT);

	/**
	 * A value that cannot be converted to its field's type, or a field the document class lacks.
	 */
	public static class DataTypeConversionException extends Exception {

		private static final long serialVersionUID = 1L;

		public DataTypeConversionException(String message) {
			super(message);
		}

		public DataTypeConversionException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Converts the document's field values (see {@link #convert(String, Map, SaFieldDescription[])}).
	 */
	public static List<SaPropertyValue> convert(DocumentInfo document, SaFieldDescription[] fields)
			throws DataTypeConversionException {
		return convert(document.getDdcName(), document.getMetadatas(), fields);
	}

	/**
	 * Converts field values to their fields' types. The names are matched to the fields ignoring case; each
	 * property value takes the field's own name, and the list follows the order of the fields.
	 *
	 * @param ddcName the document class, for the messages
	 * @param values the values by field name; null for none
	 * @param fields the fields of the document class
	 * @throws DataTypeConversionException if a name is no field of the class or a value does not fit its field
	 */
	public static List<SaPropertyValue> convert(String ddcName, Map<?, ?> values, SaFieldDescription[] fields)
			throws DataTypeConversionException {
		final Map<String, SaFieldDescription> byName = fieldsByName(fields);
		final Map<String, Serializable> converted = new TreeMap<String, Serializable>(String.CASE_INSENSITIVE_ORDER);
		if (values != null) {
			for (Map.Entry<?, ?> entry : values.entrySet()) {
				final String name = String.valueOf(entry.getKey());
				final SaFieldDescription field = byName.get(name);
				if (field == null) {
					throw new DataTypeConversionException("The document class \"" + ddcName + "\" has no field \""
							+ name + "\".");
				}
				converted.put(name, convert(ddcName, field, entry.getValue()));
			}
		}
		final List<SaPropertyValue> result = new ArrayList<SaPropertyValue>();
		for (SaFieldDescription field : fields) {
			if (converted.containsKey(field.getName())) {
				result.add(new SaPropertyValue(field.getName(), converted.get(field.getName())));
			}
		}
		return result;
	}

	/**
	 * The fields by name, ignoring case.
	 */
	private static Map<String, SaFieldDescription> fieldsByName(SaFieldDescription[] fields) {
		final Map<String, SaFieldDescription> result =
				new TreeMap<String, SaFieldDescription>(String.CASE_INSENSITIVE_ORDER);
		for (SaFieldDescription field : fields) {
			result.put(field.getName(), field);
		}
		return result;
	}

	/**
	 * Converts one value to the type of its field.
	 */
	private static Serializable convert(String ddcName, SaFieldDescription field, Object value)
			throws DataTypeConversionException {
		final SydadorDataType type = of(field.getType());
		if (type == null) {
			throw new DataTypeConversionException("The field \"" + field.getName() + "\" of the document class \""
					+ ddcName + "\" has the SQL type " + field.getType() + ", which values cannot be set for.");
		}
		try {
			return type.convert(value);
		} catch (RuntimeException e) {
			// NumberFormatException, ArithmeticException, DateTimeParseException, IllegalArgumentException
			throw new DataTypeConversionException("The value \"" + value + "\" of the field \"" + field.getName()
					+ "\" of the document class \"" + ddcName + "\" cannot be converted to " + type + ": " + e.getMessage(),
					e);
		}
	}

	/**
	 * The kind of an SQL type ({@link Types}); null for the types values cannot be set for.
	 */
	private static SydadorDataType of(int sqlType) {
		switch (sqlType) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
			case Types.CLOB:
			case Types.NCLOB:
				return STRING;
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return INTEGER;
			case Types.BIGINT:
				return LONG;
			case Types.DECIMAL:
			case Types.NUMERIC:
				return DECIMAL;
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
				return DOUBLE;
			case Types.BOOLEAN:
			case Types.BIT:
				return BOOLEAN;
			case Types.DATE:
			case Types.TIMESTAMP:
			case Types.TIMESTAMP_WITH_TIMEZONE:
				return DATE;
			case Types.TIME:
				return TIME;
			default:
				return null;
		}
	}

	/**
	 * @throws RuntimeException if the value does not fit
	 */
	private Serializable convert(Object value) {
		if (value == null) {
			return null;
		}
		if (this == STRING) {
			if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean
					|| value instanceof Character) {
				return value.toString();
			}
			throw new IllegalArgumentException("not a text: " + value.getClass().getName());
		}
		if (value instanceof String && ((String) value).trim().isEmpty()) {
			return null;
		}
		switch (this) {
			case INTEGER:
				return Integer.valueOf(decimal(value).intValueExact());
			case LONG:
				return Long.valueOf(decimal(value).longValueExact());
			case DECIMAL:
				return decimal(value);
			case DOUBLE:
				return Double.valueOf(value instanceof Number ? ((Number) value).doubleValue()
						: Double.parseDouble(text(value)));
			case BOOLEAN:
				return bool(value);
			case DATE:
			case TIME:
				return date(value);
			default:
				throw new IllegalStateException(name());
		}
	}

	private static String text(Object value) {
		if (value instanceof String) {
			return ((String) value).trim();
		}
		throw new IllegalArgumentException("neither a number nor a text: " + value.getClass().getName());
	}

	private static BigDecimal decimal(Object value) {
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof Number) {
			return new BigDecimal(value.toString());
		}
		return new BigDecimal(text(value));
	}

	private static Boolean bool(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		final String text = value instanceof Number ? decimal(value).stripTrailingZeros().toPlainString() : text(value);
		if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
			return Boolean.TRUE;
		}
		if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
			return Boolean.FALSE;
		}
		throw new IllegalArgumentException("not a boolean: " + value);
	}

	private Date date(Object value) {
		if (value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof Calendar) {
			return ((Calendar) value).getTime();
		}
		final String text = text(value);
		final LocalDateTime dateTime;
		if (this == TIME) {
			dateTime = LocalTime.parse(text, TIME_OF_DAY).atDate(LocalDate.of(1970, 1, 1));
		} else {
			dateTime = LocalDateTime.parse(text.replace('T', ' '), DATE_TIME);
		}
		return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
	}
}
