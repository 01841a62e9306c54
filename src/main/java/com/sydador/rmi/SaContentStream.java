package com.sydador.rmi;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Content with the file name it is stored under. writeContent takes this name in preference to
 * the one it is given.
 */
public class SaContentStream extends FilterInputStream {

	private final String fileName;

	public SaContentStream(InputStream in, String fileName) {
		super(in);
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}
