package com.sydador.rmi;

import java.io.Serializable;

/**
 * What searchFolderClass looks for: the folder classes whose name starts with the given name,
 * ignoring case; a null or empty name finds all classes.
 */
public class SaFolderClassSearchInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	public SaFolderClassSearchInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
