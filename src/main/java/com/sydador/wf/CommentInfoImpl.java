package com.sydador.wf;

import com.sydador.intf.wf.CommentInfo;

import java.io.Serializable;
import java.util.Date;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CommentInfoImpl implements CommentInfo, Serializable {

	private static final long serialVersionUID = 1L;

	private final String text;
	private final String author;
	private final Date date;
	private final int type;

	/**
	 * @param text the comment
	 * @param author who wrote it
	 * @param date when it was written
	 * @param type the type (level) given to addComment
	 */
	public CommentInfoImpl(String text, String author, Date date, int type) {
		this.text = text;
		this.author = author;
		this.date = date;
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public String getAuthor() {
		return author;
	}

	@Override
	public Date getDate() {
		return date;
	}

	public int getType() {
		return type;
	}

	/**
	 * Writes the comment as one element named elementName: date, author and type as attributes,
	 * the text as content.
	 */
	public void writeXML(ContentHandler hd, String elementName) throws SAXException {
		AttributesImpl atts = new AttributesImpl();
		Xml.attribute(atts, "date", date);
		Xml.attribute(atts, "author", author);
		Xml.attribute(atts, "type", Integer.valueOf(type));
		hd.startElement("", "", elementName, atts);
		if (text != null) {
			hd.characters(text.toCharArray(), 0, text.length());
		}
		hd.endElement("", "", elementName);
	}
}
