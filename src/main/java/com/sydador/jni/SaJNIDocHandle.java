package com.sydador.jni;

import java.io.Serializable;

/**
 * Handle of an element the server has opened for reading. The server returns a handle with every
 * block; the client sends it back to fetch the next block or to close the element.
 */
public class SaJNIDocHandle implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;
	private int size;
	private long offset;
	private final boolean closed;

	/**
	 * @param id
	 *            the server's number for the open element
	 * @param size
	 *            the number of bytes in the block that comes with this handle
	 * @param offset
	 *            the position in the element where the next block starts
	 * @param closed
	 *            <code>true</code> when the server has no more blocks
	 */
	public SaJNIDocHandle(int id, int size, long offset, boolean closed) {
		this.id = id;
		this.size = size;
		this.offset = offset;
		this.closed = closed;
	}

	public int getId() {
		return id;
	}

	public int getSize() {
		return size;
	}

	public long getOffset() {
		return offset;
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Moves the handle, so that the next block starts at <code>offset</code>.
	 */
	public void setSizeAndOffset(int size, long offset) {
		this.size = size;
		this.offset = offset;
	}
}
