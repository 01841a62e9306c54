package com.sydador.folder;

import java.io.Serializable;
import java.util.Objects;

/**
 * A folder class: a named kind of folder stored in a folder table. Equal by name.
 */
public class SaFolderClass implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String folderTableDDC;

	/**
	 * @param name the class name
	 * @param folderTableDDC the DDC of the folder table its folders are stored in
	 */
	public SaFolderClass(String name, String folderTableDDC) {
		this.name = name;
		this.folderTableDDC = folderTableDDC;
	}

	public String getName() {
		return name;
	}

	public String getFolderTableDDC() {
		return folderTableDDC;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SaFolderClass && Objects.equals(name, ((SaFolderClass) obj).name);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}
}
