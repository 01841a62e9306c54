package com.sydador.util;

import com.sydador.constants.SaFolderConstants;
import com.sydador.exception.SaDDCException;
import com.sydador.exception.SaFolderNameException;
import com.sydador.intf.SaFieldDescription;
import com.sydador.intf.SaPropertyValue;
import com.sydador.structures.DocumentInfo;
import com.sydador.structures.LinkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Checks the connector makes before it sends field values, queries and folder names to the server.
 */
public class ClassicConnectorUtil {
	private static final Logger LOGGER = Logger.getLogger(ClassicConnectorUtil.class);

	/** The folder property that names the folder's type (a {@link SaFolderConstants.FOLDER_TYPE} name). */
	private static final String NODE_TYPE = "NODETYPE";

	/** Characters a folder name must not hold, besides control characters. */
	private static final String FOLDER_NAME_FORBIDDEN = "\\/:*?\"<>|";

	/** Words that change data or call code; a query holding one (outside literals) is refused. */
	private static final Pattern FORBIDDEN_WORD = Pattern.compile(
			"\\b(insert|update|delete|merge|drop|create|alter|truncate|grant|revoke|call|exec|execute)\\b");

	/**
	 * Checks the values of a new document, mandatory fields included.
	 *
	 * @see #checkProperties(SaFieldDescription[], Map, boolean, String)
	 */
	public void checkProperties(DocumentInfo document, SaFieldDescription[] fields) throws SaDDCException {
		checkProperties(fields, document.getMetadatas(), false, document.getDdcName());
	}

	/**
	 * Checks the values of a new link, mandatory fields included.
	 *
	 * @see #checkProperties(SaFieldDescription[], Map, boolean, String)
	 */
	public void checkProperties(LinkInfo link, SaFieldDescription[] fields) throws SaDDCException {
		checkProperties(fields, link.getMetadatas(), false, link.getDdcName());
	}

	/**
	 * Checks field values against the fields of their document class: every name must be a field of the
	 * class (ignoring case), every value must convert to its field's type ({@link SydadorDataType}), and,
	 * unless skipped, every mandatory field must have a value (not null, not a blank text).
	 *
	 * @param fields the fields of the document class
	 * @param values the values by field name; null for none
	 * @param skipMandatoryCheck true to allow mandatory fields without a value (updates, outliner documents,
	 *            e-file registers)
	 * @param ddcName the document class, for the messages
	 * @throws SaDDCException naming the unknown field, the value that does not fit, or all mandatory fields
	 *             without a value
	 */
	public void checkProperties(SaFieldDescription[] fields, Map<?, ?> values, boolean skipMandatoryCheck,
			String ddcName) throws SaDDCException {
		try {
			SydadorDataType.convert(ddcName, values, fields);
		} catch (SydadorDataType.DataTypeConversionException e) {
			throw new SaDDCException(e.getMessage(), e);
		}
		if (skipMandatoryCheck) {
			return;
		}
		final List<String> missing = new ArrayList<String>();
		for (SaFieldDescription field : fields) {
			if (field.isMandatory() && !hasValue(values, field.getName())) {
				missing.add(field.getName());
			}
		}
		if (!missing.isEmpty()) {
			throw new SaDDCException("Mandatory fields of the document class \"" + ddcName + "\" without a value: "
					+ String.join(", ", missing) + ".");
		}
	}

	private static boolean hasValue(Map<?, ?> values, String fieldName) {
		if (values == null) {
			return false;
		}
		for (Map.Entry<?, ?> entry : values.entrySet()) {
			if (fieldName.equalsIgnoreCase(String.valueOf(entry.getKey()))) {
				final Object value = entry.getValue();
				if (value != null && !(value instanceof String && ((String) value).trim().isEmpty())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Converts field values given as Properties to the property values sent to the server.
	 *
	 * @see SydadorDataType#convert(String, Map, SaFieldDescription[])
	 */
	public List<SaPropertyValue> getSAPropertyValues(String ddcName, SaFieldDescription[] fields, Properties values)
			throws SydadorDataType.DataTypeConversionException {
		return SydadorDataType.convert(ddcName, values, fields);
	}

	/**
	 * Whether a folder's mandatory fields may stay empty: true for an e-file register, given by the node
	 * type or, when that is null, by the property "NODETYPE" of the values (the name of a
	 * {@link SaFolderConstants.FOLDER_TYPE}, any case).
	 */
	public boolean skipMandatoryCheckForFolder(Properties values, SaFolderConstants.FOLDER_TYPE nodeType) {
		if (nodeType == null && values != null) {
			for (String name : values.stringPropertyNames()) {
				if (NODE_TYPE.equalsIgnoreCase(name)) {
					return SaFolderConstants.FOLDER_TYPE.EFILEREG.name().equalsIgnoreCase(
							values.getProperty(name).trim());
				}
			}
		}
		return nodeType == SaFolderConstants.FOLDER_TYPE.EFILEREG;
	}

	/**
	 * Checks a folder name: it must not be empty, begin or end with a blank, be "." or "..", or hold a
	 * control character or one of \ / : * ? " &lt; &gt; |.
	 *
	 * @throws SaFolderNameException telling what is wrong
	 */
	public void checkFolderName(String folderName) throws SaFolderNameException {
		if (folderName == null || folderName.trim().isEmpty()) {
			throw new SaFolderNameException("The folder name is empty.");
		}
		if (!folderName.equals(folderName.trim())) {
			throw new SaFolderNameException("The folder name \"" + folderName + "\" begins or ends with a blank.");
		}
		if (".".equals(folderName) || "..".equals(folderName)) {
			throw new SaFolderNameException("The folder name \"" + folderName + "\" is not allowed.");
		}
		for (int i = 0; i < folderName.length(); i++) {
			final char c = folderName.charAt(i);
			if (Character.isISOControl(c) || FOLDER_NAME_FORBIDDEN.indexOf(c) >= 0) {
				throw new SaFolderNameException("The folder name \"" + folderName + "\" holds the character "
						+ (Character.isISOControl(c) ? "U+" + String.format("%04X", (int) c) : "'" + c + "'")
						+ ", which folder names must not hold (control characters and " + FOLDER_NAME_FORBIDDEN + ").");
			}
		}
	}

	/**
	 * Checks a query before it is sent: it must be one statement that only reads. Refused are an empty
	 * query, a string literal ('...', '' for a quote) or quoted name ("...") left open, and, outside of
	 * those: a first word other than SELECT or FROM, a ';', a comment ("--", "/*"), or one of the words
	 * INSERT, UPDATE, DELETE, MERGE, DROP, CREATE, ALTER, TRUNCATE, GRANT, REVOKE, CALL, EXEC, EXECUTE
	 * (any case). Values belong in named parameters (":name").
	 *
	 * @return whether the query may be sent; the reason for a refusal is logged
	 */
	public boolean validatedQueryString(String query) {
		if (query == null || query.trim().isEmpty()) {
			return refuse(query, "it is empty");
		}
		// the query with its literals and quoted names blanked out
		final StringBuilder code = new StringBuilder(query.length());
		char quote = 0;
		for (int i = 0; i < query.length(); i++) {
			final char c = query.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					if (i + 1 < query.length() && query.charAt(i + 1) == quote) {
						i++;
					} else {
						quote = 0;
					}
				}
				code.append(' ');
			} else if (c == '\'' || c == '"') {
				quote = c;
				code.append(' ');
			} else {
				code.append(c);
			}
		}
		if (quote != 0) {
			return refuse(query, "a literal or quoted name is not closed");
		}
		final String text = code.toString().trim().toLowerCase(Locale.ROOT);
		if (!text.matches("(?s)(select|from)\\b.*")) {
			return refuse(query, "it does not begin with SELECT or FROM");
		}
		if (text.indexOf(';') >= 0) {
			return refuse(query, "it holds a ';'");
		}
		if (text.contains("--") || text.contains("/*")) {
			return refuse(query, "it holds a comment");
		}
		final Matcher matcher = FORBIDDEN_WORD.matcher(text);
		if (matcher.find()) {
			return refuse(query, "it holds the word " + matcher.group(1).toUpperCase(Locale.ROOT));
		}
		return true;
	}

	private static boolean refuse(String query, String reason) {
		LOGGER.warn("query refused, " + reason + ": " + query);
		return false;
	}
}
