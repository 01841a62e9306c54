package com.sydador.util;

import com.sydador.connector.SaClassicConnectorImpl;
import com.sydador.constants.SaConstants;
import com.sydador.exception.wf.SaWorkflowException;
import com.sydador.intf.wf.CommentInfo;
import com.sydador.intf.wf.HistoryInfo;
import com.sydador.wf.CommentInfoImpl;
import com.sydador.wf.HistoryInfoImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class HistoryToXML {
	private final SaClassicConnectorImpl conn;

	public HistoryToXML(final SaClassicConnectorImpl connector) {
		super();
		this.conn = connector;
	}

	/**
	 * Orders a mix of HistoryInfo and CommentInfo objects by date: history entries by receive
	 * date, comments by their own date. Any other object gets no date.
	 */
	private static class HistoryAndCommentSorter implements Comparator<Object>, Serializable {
		private static final long serialVersionUID = 949425306271744064L;

		private boolean ascending = true;

		public HistoryAndCommentSorter(final boolean isAscending) {
			ascending = isAscending;
		}

		@Override
		public int compare(final Object o1, final Object o2) {
			Date date1 = null;
			Date date2 = null;

			if (o1 instanceof HistoryInfo) {
				date1 = ((HistoryInfo) o1).getReceiveDate();
			} else if (o1 instanceof CommentInfo) {
				date1 = ((CommentInfo) o1).getDate();
			}

			if (o2 instanceof HistoryInfo) {
				date2 = ((HistoryInfo) o2).getReceiveDate();
			} else if (o2 instanceof CommentInfo) {
				date2 = ((CommentInfo) o2).getDate();
			}

			// Entries without a date come first in ascending order and last in descending order.
			final Comparator<Date> byDate = Comparator.nullsFirst(Comparator.naturalOrder());
			int result = byDate.compare(date1, date2);

			// For descending order the result is recomputed with the operands swapped rather than
			// negated, so the ascending result above is discarded.
			if (ascending == false) {
				result = byDate.compare(date2, date1);
			}

			// On equal dates, history entries come before comments
			if (result == 0) {
				if (o1 instanceof HistoryInfo && o2 instanceof CommentInfo) {
					result = -1;
				}
				if (o2 instanceof HistoryInfo && o1 instanceof CommentInfo) {
					result = 1;
				}
			}

			return result;
		}

	}

	/**
	 * Produces an XML File of the history entries of an object.
	 *
	 * @param history
	 *            The history entries to convert to XML
	 * @param language
	 *            The language used for localization of the entries
	 * @return A string containing the XML Data.
	 */
	public String historyToXML(final HistoryInfo[] history, String language) throws SaWorkflowException {

		// A null or empty language falls back to English localization.
		if (null == language || language.length() == 0) {
			language = "English"; //$NON-NLS-1$
		}

		final Map<String, String> locales = conn.loadLocalize(language);

		final ByteArrayOutputStream fos = new ByteArrayOutputStream();
		try {
			final OutputFormat of = new OutputFormat("XML", "UTF-8", true); //$NON-NLS-1$ //$NON-NLS-2$
			// Nested elements are indented by one space per level.
			of.setIndent(1);
			of.setIndenting(true);
			final XMLSerializer serializer = new XMLSerializer(fos, of);
			// SAX2.0 ContentHandler.
			final ContentHandler hd = serializer.asContentHandler();

			hd.startDocument();
			final AttributesImpl atts = new AttributesImpl();

			hd.startElement("", "", "histories", atts); //$NON-NLS-1$ //$NON-NLS-2$

			// Each entry is cast to HistoryInfoImpl, so other HistoryInfo implementations cannot
			// be passed in.
			for (final HistoryInfo historyInfo : history) {
				((HistoryInfoImpl) historyInfo).writeXML(hd, locales, true);
			}
			hd.endElement("", "", "histories"); //$NON-NLS-1$ //$NON-NLS-2$
			hd.endDocument();

		} catch (final IOException e) {
			// Serialization failures are not propagated; callers receive an empty string instead
			// of XML.
			return ""; //$NON-NLS-1$
		} catch (final SAXException e) {
			return ""; //$NON-NLS-1$
		}

		// The serializer writes UTF-8 bytes, so this decoding charset must match for non-ASCII
		// text to come back intact.
		return new String(fos.toByteArray(), SaConstants.DEFAULT_CHARSET);
	}

	/**
	 * Produces an XML File of the history entries and comments of an object, sorted by date.
	 *
	 * @param history
	 *            The history entries to convert to XML
	 * @param comments
	 *            The comments to convert to XML
	 * @param language
	 *            The language used for localization of the entries
	 * @param isAscending
	 *            Whether the entries are sorted by ascending date
	 * @return A string containing the XML Data.
	 */
	public String historyToXML2(final HistoryInfo[] history, final CommentInfo[] comments, String language,
			final boolean isAscending) throws SaWorkflowException {

		if (null == language || language.length() == 0) {
			language = "English"; //$NON-NLS-1$
		}

		final Map<String, String> locales = conn.loadLocalize(language);

		// Both arrays must be non-null; two empty arrays give an empty entries element.
		final Object[] entries = new Object[history.length + comments.length];

		int i = 0;
		for (final HistoryInfo hist : history) {
			entries[i++] = hist;
		}

		for (final CommentInfo comm : comments) {
			entries[i++] = comm;
		}

		// Arrays.sort on objects is stable, so entries with equal dates and of the same kind keep
		// their input order: history entries in array order, then comments in array order.
		Arrays.sort(entries, new HistoryAndCommentSorter(isAscending));

		final ByteArrayOutputStream fos = new ByteArrayOutputStream();
		try {
			final OutputFormat of = new OutputFormat("XML", "UTF-8", true); //$NON-NLS-1$ //$NON-NLS-2$
			of.setIndent(1);
			of.setIndenting(true);
			final XMLSerializer serializer = new XMLSerializer(fos, of);
			// SAX2.0 ContentHandler.
			final ContentHandler hd = serializer.asContentHandler();

			hd.startDocument();
			final AttributesImpl atts = new AttributesImpl();

			hd.startElement("", "", "entries", atts); //$NON-NLS-1$ //$NON-NLS-2$

			// Non-history entries are cast to CommentInfoImpl and history entries to
			// HistoryInfoImpl, so only those implementations may be passed in.
			for (final Object entry : entries) {
				if (entry instanceof HistoryInfo) {
					((HistoryInfoImpl) entry).writeXML(hd, locales, false);
				} else {
					((CommentInfoImpl) entry).writeXML(hd, "comment");
				}
			}
			hd.endElement("", "", "entries"); //$NON-NLS-1$ //$NON-NLS-2$
			hd.endDocument();

		} catch (final IOException e) {
			return ""; //$NON-NLS-1$
		} catch (final SAXException e) {
			return ""; //$NON-NLS-1$
		}

		return new String(fos.toByteArray(), SaConstants.DEFAULT_CHARSET);
	}

}
