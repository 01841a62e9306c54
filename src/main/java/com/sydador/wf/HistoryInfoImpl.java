package com.sydador.wf;

import com.sydador.intf.wf.CommentInfo;
import com.sydador.intf.wf.HistoryInfo;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class HistoryInfoImpl implements HistoryInfo, Serializable {

	private static final long serialVersionUID = 1L;

	private final Date receiveDate;
	private final String activity;
	private final String actor;
	private final String description;
	private final CommentInfo[] comments;

	/**
	 * @param receiveDate when the task reached this step
	 * @param activity the activity (step) name, may be a localize key ("&...")
	 * @param actor who handled it
	 * @param description what was done, may be a localize key ("&...")
	 * @param comments the comments made on this entry (CommentInfoImpl), empty when none
	 */
	public HistoryInfoImpl(Date receiveDate, String activity, String actor, String description,
			CommentInfo[] comments) {
		this.receiveDate = receiveDate;
		this.activity = activity;
		this.actor = actor;
		this.description = description;
		this.comments = comments;
	}

	@Override
	public Date getReceiveDate() {
		return receiveDate;
	}

	public String getActivity() {
		return activity;
	}

	public String getActor() {
		return actor;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public CommentInfo[] getComments() {
		return comments;
	}

	/**
	 * Writes the entry as one "history" element: date, activity and actor as attributes, a
	 * "description" child, and with withComments one "comment" child per comment. Activity and
	 * description are replaced by their entry in locales when they have one.
	 */
	public void writeXML(ContentHandler hd, Map<String, String> locales, boolean withComments) throws SAXException {
		AttributesImpl atts = new AttributesImpl();
		Xml.attribute(atts, "date", receiveDate);
		Xml.attribute(atts, "activity", Xml.localize(locales, activity));
		Xml.attribute(atts, "actor", actor);
		hd.startElement("", "", "history", atts);
		Xml.textElement(hd, "description", Xml.localize(locales, description));
		if (withComments) {
			for (CommentInfo comment : comments) {
				((CommentInfoImpl) comment).writeXML(hd, "comment");
			}
		}
		hd.endElement("", "", "history");
	}
}
