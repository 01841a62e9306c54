/*
 * Holds the data of one folder to be created: its table DDC, parent, the sibling it goes before,
 * name, node type and property values. The constructor sets all six. Only the values list can be
 * replaced later, through setValues. The list is kept as given, not copied, so later changes the
 * caller makes to it show through.
 */
package com.sydador.rmi;

import com.sydador.constants.SaFolderConstants;
import com.sydador.intf.SaFolderSaveInfo;
import com.sydador.intf.SaPropertyValue;

import java.util.List;

/**
 * A new folder as createFolder sends it to the server.
 */
public class SaFolderSaveInfoImpl implements SaFolderSaveInfo {

	private static final long serialVersionUID = 1L;

	private final String folderTableDDC;
	private final String parentId;
	private final String beforeChild;
	private final String folderName;
	private final SaFolderConstants.FOLDER_TYPE nodeType;
	/**
	 * Not final, unlike the other fields, because setValues replaces it.
	 */
	private List<SaPropertyValue> values;

	public SaFolderSaveInfoImpl(String folderTableDDC, String parentId, String beforeChild, String folderName,
			SaFolderConstants.FOLDER_TYPE nodeType, List<SaPropertyValue> values) {
		this.folderTableDDC = folderTableDDC;
		this.parentId = parentId;
		this.beforeChild = beforeChild;
		this.folderName = folderName;
		this.nodeType = nodeType;
		this.values = values;
	}

	@Override
	public String getFolderTableDDC() {
		return folderTableDDC;
	}

	@Override
	public String getParentId() {
		return parentId;
	}

	@Override
	public String getBeforeChild() {
		return beforeChild;
	}

	@Override
	public String getFolderName() {
		return folderName;
	}

	@Override
	public SaFolderConstants.FOLDER_TYPE getNodeType() {
		return nodeType;
	}

	@Override
	public List<SaPropertyValue> getValues() {
		return values;
	}

	@Override
	public void setValues(List<SaPropertyValue> values) {
		this.values = values;
	}
}
