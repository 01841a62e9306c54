package com.sydador.wf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * SAX helpers shared by the writeXML methods of this package.
 */
final class Xml {

	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	private Xml() {
	}

	/**
	 * Adds an attribute; null becomes "", a date is written as yyyy-MM-ddTHH:mm:ss.
	 */
	static void attribute(AttributesImpl atts, String name, Object value) {
		String text;
		if (value == null) {
			text = "";
		} else if (value instanceof Date) {
			text = new SimpleDateFormat(DATE_FORMAT).format((Date) value);
		} else {
			text = value.toString();
		}
		atts.addAttribute("", "", name, "CDATA", text);
	}

	/**
	 * Writes an element holding only text (null as empty).
	 */
	static void textElement(ContentHandler hd, String name, String text) throws SAXException {
		hd.startElement("", "", name, new AttributesImpl());
		if (text != null) {
			hd.characters(text.toCharArray(), 0, text.length());
		}
		hd.endElement("", "", name);
	}

	/**
	 * The localized text of a key ("&..." in the localize table), or the text itself when it is
	 * no key.
	 */
	static String localize(Map<String, String> locales, String text) {
		if (text != null && locales.containsKey(text)) {
			return locales.get(text);
		}
		return text;
	}
}
