package com.sydador.intf;

import com.sydador.constants.SaFolderConstants;

import java.io.Serializable;
import java.util.List;

/**
 * What createFolder sends to the server for a new folder.
 */
public interface SaFolderSaveInfo extends Serializable {

	/**
	 * The DDC of the folder table the folder is created in.
	 */
	String getFolderTableDDC();

	/**
	 * The id of the parent folder.
	 */
	String getParentId();

	/**
	 * The id of the sibling the folder is put before; null or empty to put it last.
	 */
	String getBeforeChild();

	String getFolderName();

	SaFolderConstants.FOLDER_TYPE getNodeType();

	/**
	 * The folder's field values.
	 */
	List<SaPropertyValue> getValues();

	void setValues(List<SaPropertyValue> values);
}
