package com.sydador.wf;

import com.sydador.intf.wf.AttachmentInfo;
import com.sydador.intf.wf.ProcessInfo;
import com.sydador.intf.wf.TaskInfo;

import java.io.Serializable;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class TaskInfoImpl implements TaskInfo, Serializable {

	private static final long serialVersionUID = 1L;

	private final ProcessInfo processInfo;
	private final String activity;
	private final String actor;

	/**
	 * @param processInfo a ProcessInfoImpl
	 * @param activity the name of the activity (step) the task is at
	 * @param actor the full name of the actor the task is assigned to
	 */
	public TaskInfoImpl(ProcessInfo processInfo, String activity, String actor) {
		this.processInfo = processInfo;
		this.activity = activity;
		this.actor = actor;
	}

	@Override
	public ProcessInfo getProcessInfo() {
		return processInfo;
	}

	public String getActivity() {
		return activity;
	}

	public String getActor() {
		return actor;
	}

	/**
	 * Writes the task as one "task" element with the process fields, activity and actor as
	 * attributes and, when the process has one, an "attachment" child.
	 */
	public void writeXML(ContentHandler hd) throws SAXException {
		AttributesImpl atts = new AttributesImpl();
		Xml.attribute(atts, "taskID", processInfo.getTaskID());
		Xml.attribute(atts, "taskUID", processInfo.getTaskUID());
		Xml.attribute(atts, "processName", processInfo.getProcessName());
		Xml.attribute(atts, "processDDC", processInfo.getProcessDDC());
		Xml.attribute(atts, "activity", activity);
		Xml.attribute(atts, "actor", actor);
		hd.startElement("", "", "task", atts);
		AttachmentInfo attachment = processInfo.getAttachmentInfo();
		if (attachment != null) {
			AttributesImpl attachmentAtts = new AttributesImpl();
			Xml.attribute(attachmentAtts, "docUID", attachment.getDocUID());
			Xml.attribute(attachmentAtts, "sysRowId", attachment.getSysRowId());
			Xml.attribute(attachmentAtts, "definition", attachment.getDefinition());
			hd.startElement("", "", "attachment", attachmentAtts);
			hd.endElement("", "", "attachment");
		}
		hd.endElement("", "", "task");
	}
}
