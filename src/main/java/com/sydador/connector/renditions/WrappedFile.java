package com.sydador.connector.renditions;

import java.io.File;

/**
 * The Class WrappedFile.
 */
public class WrappedFile {

	/** The file. */
	private final File file;
	
	/** The page. */
	private final int page;
	
	/** The complete. */
	private final boolean complete;

	/**
	 * Values are stored unchecked and never change. FileSystemRendition ignores page once complete
	 * is true.
	 */
	public WrappedFile(File file, int page, boolean complete) {
		this.file = file;
		this.page = page;
		this.complete = complete;
	}

	/**
	 * Gets the file.
	 *
	 * @return the file
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Gets the page.
	 *
	 * @return the page
	 */
	public int getPage() {
		return page;
	}

	/**
	 * Checks if is complete.
	 *
	 * @return true, if is complete
	 */
	public boolean isComplete() {
		return complete;
	}

}
