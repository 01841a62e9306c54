package com.sydador.structures;

import com.sydador.bean.ContentStream;

import java.util.HashMap;
import java.util.Map;

/**
 * A new document for createDocument and cacheDocument: class, field values, content elements and
 * variables.
 */
public class DocumentInfo {

	private final String ddcName;
	private final Map<String, Object> metadatas = new HashMap<String, Object>();
	private ContentStream[] content;
	private Map<String, String> variables;
	private int selectedImage = -1;
	private String versionComment;
	private String acls;

	/**
	 * @param ddcName the class of the document
	 */
	public DocumentInfo(String ddcName) {
		this.ddcName = ddcName;
	}

	public String getDdcName() {
		return ddcName;
	}

	/**
	 * The field values by field name.
	 */
	public Map<String, Object> getMetadatas() {
		return metadatas;
	}

	/**
	 * @param value a String, converted by the field's type, or a value of that type (a Number,
	 *            Boolean or java.util.Date)
	 */
	public void setMetadata(String name, Object value) {
		metadatas.put(name, value);
	}

	public ContentStream[] getContent() {
		return content;
	}

	public void setContent(ContentStream... content) {
		this.content = content;
	}

	/**
	 * The document's variables; each content element has its own ({@link ContentStream#getVariables()}).
	 */
	public Map<String, String> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, String> variables) {
		this.variables = variables;
	}

	/**
	 * The index of the element shown first; -1 (the default) leaves it unset.
	 */
	public int getSelectedImage() {
		return selectedImage;
	}

	public void setSelectedImage(int selectedImage) {
		this.selectedImage = selectedImage;
	}

	public String getVersionComment() {
		return versionComment;
	}

	public void setVersionComment(String versionComment) {
		this.versionComment = versionComment;
	}

	/**
	 * The name of the document's ACL; null for the class's default.
	 */
	public String getAcls() {
		return acls;
	}

	public void setAcls(String acls) {
		this.acls = acls;
	}
}
