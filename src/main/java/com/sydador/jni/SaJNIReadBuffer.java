package com.sydador.jni;

import java.io.Serializable;

/**
 * One block of an element's content, with the handle for the next block and the element's file
 * name.
 */
public class SaJNIReadBuffer implements Serializable {

	private static final long serialVersionUID = 1L;

	private final byte[] buffer;
	private final SaJNIDocHandle handle;
	private final String fileName;

	public SaJNIReadBuffer(byte[] buffer, SaJNIDocHandle handle, String fileName) {
		this.buffer = buffer;
		this.handle = handle;
		this.fileName = fileName;
	}

	/**
	 * The block; the handle's size says how many of its bytes count.
	 */
	public byte[] getBuffer() {
		return buffer;
	}

	public SaJNIDocHandle getHandle() {
		return handle;
	}

	public String getFileName() {
		return fileName;
	}
}
