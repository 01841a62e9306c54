package com.sydador.constants;

/**
 * Constants of folders.
 */
public final class SaFolderConstants {

	/** Kinds of folder; an electronic file register skips the check of mandatory fields. */
	public enum FOLDER_TYPE {
		FOLDER,
		EFILEREG
	}

	private SaFolderConstants() {
	}
}
