package com.sydador.structures;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A new link for createLink: a document of its own class and field values that shows the content
 * of an existing document.
 */
public class LinkInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String ddcName;
	private final String targetHdoc;
	private final HashMap<String, Serializable> metadatas = new HashMap<String, Serializable>();
	private String versionComment;
	private String acls;

	/**
	 * @param ddcName the class of the link
	 * @param targetHdoc the HDOC of the document the link shows
	 */
	public LinkInfo(String ddcName, String targetHdoc) {
		this.ddcName = ddcName;
		this.targetHdoc = targetHdoc;
	}

	public String getDdcName() {
		return ddcName;
	}

	public String getTargetHdoc() {
		return targetHdoc;
	}

	/**
	 * The field values by field name.
	 */
	public Map<String, Serializable> getMetadatas() {
		return metadatas;
	}

	/**
	 * @param value a String, converted by the field's type, or a value of that type (a Number,
	 *            Boolean or java.util.Date)
	 */
	public void setMetadata(String name, Serializable value) {
		metadatas.put(name, value);
	}

	public String getVersionComment() {
		return versionComment;
	}

	public void setVersionComment(String versionComment) {
		this.versionComment = versionComment;
	}

	/**
	 * The name of the link's ACL; null for the class's default.
	 */
	public String getAcls() {
		return acls;
	}

	public void setAcls(String acls) {
		this.acls = acls;
	}
}
