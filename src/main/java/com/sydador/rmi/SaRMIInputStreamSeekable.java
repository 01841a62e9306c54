package com.sydador.rmi;

import com.sydador.connector.rmi.SaRMIClientCommand;
import com.sydador.jni.SaJNIReadBuffer;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * A class to read data from a document stored on the server. Being Seekable, this class is
 * able to skip leading bytes from a stream.
 */
public class SaRMIInputStreamSeekable extends SaRMIInputStream {
	/**
	 * This logger is separate from the parent class's logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(SaRMIInputStreamSeekable.class);

	/**
	 * Seekable extension to <code>SaRMIInputStream</code>
	 * 
	 * @param hdoc
	 *            the document handle
	 * @param currentRevision
	 *            whether this is the current revision
	 * @param elementNumber
	 *            the element number to read
	 * @param connector
	 *            the connection to the server
	 * @param monitor
	 *            synchronizes reading from the connection
	 */
	public SaRMIInputStreamSeekable(String hdoc, boolean currentRevision, int elementNumber, SaRMIClientCommand connector, Object monitor) {
		super(hdoc, currentRevision, elementNumber, connector, monitor);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Stream created");
		}
	}

	/**
	 * Seekable extension to <code>SaRMIInputStream</code>
	 * 
	 * @param hdoc
	 *            the document handle
	 * @param curRevision
	 *            whether this is the current revision
	 * @param elementNumber
	 *            the element number to read
	 * @param connector
	 *            the connection to the server
	 * @param dummy
	 *            <code>true</code> for a stream that is always empty
	 * @param monitor
	 *            synchronizes reading from the connection
	 */
	public SaRMIInputStreamSeekable(String hdoc, boolean curRevision, int elementNumber, SaRMIClientCommand connector, boolean dummy, Object monitor) {
		super(hdoc, curRevision, elementNumber, connector, dummy, monitor);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Stream created");
		}
	}

	/**
	 * Skip an <code>offset</code> number of leading bytes from the stream
	 * 
	 * @param offset
	 *            the offset to skip to from the beginning of the stream
	 * @throws IOException
	 *             if the first block cannot be read
	 */
	public void seek(long offset) throws IOException {
		// we are already there
		if (offset == 0)
			return;

		// Opens the document the same way the first read does, then positions within or past the
		// first block.
		if (!this.started) {
			SaJNIReadBuffer readbuffer;
			try {
				readbuffer = readDocumentFirst(docHdoc, this.curRevision, this.docElement);
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}

			this.byteBuffer = readbuffer.getBuffer();
			this.handle = readbuffer.getHandle();
			this.bufferSize = this.handle.getSize();
			this.started = true;
			this.closed = this.handle.isClosed();
			setFileName(readbuffer.getFileName());
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("First block read with " + bufferSize + " bytes.");
			}

			// The offset is recorded on the handle, and the pointer is then at or past bufferSize.
			// If the handle is not closed, the next read fetches a block through the handle.
			if (offset > this.bufferSize) {
				handle.setSizeAndOffset(0, offset);
			}

			// The pointer is at most bufferSize, so the cast keeps its value. For example, with 4096
			// bytes and offset 100, the next read returns byte 100.
			this.bufferPointer = (int) Math.min(offset, this.bufferSize);
		} else {
			// Once started, the pointer is pushed past the end so the next read requests a block
			// using this offset.
			handle.setSizeAndOffset(0, offset);
			this.bufferPointer = this.bufferSize + 1;
		}
	}
}
