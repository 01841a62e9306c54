package com.sydador.rmi;

import com.sydador.connector.rmi.SaRMIClientCommand;
import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaConnectException;
import com.sydador.exception.SaGetNodeException;
import com.sydador.exception.SaSetNodeException;
import com.sydador.exception.SaSystemException;
import com.sydador.jni.SaJNIDocHandle;
import com.sydador.jni.SaJNIReadBuffer;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Reads one document element from the server in blocks, opening the document lazily on the first
 * read. bufferSize comes from the handle and not from the array length.
 */
public class SaRMIInputStream extends InputStream {
	private static final Logger LOGGER = Logger.getLogger(SaRMIInputStream.class);
	protected final String docHdoc;
	protected final int docElement;
	private String fileName = "";
	private final SaRMIClientCommand conn;
	protected byte byteBuffer[];
	protected int bufferSize;
	protected boolean started = false;
	protected boolean closed = false;
	protected int bufferPointer = 0;
	protected SaJNIDocHandle handle = null;
	private static final int BYTEMASK = 0xff;
	protected boolean curRevision = false;
	private boolean isDummy = false;
	private final Object monitor;

	public SaRMIInputStream(String hdoc, boolean currentRevision, int elementNumber, SaRMIClientCommand connector, Object monitor) {
		docHdoc = hdoc;
		docElement = elementNumber;
		conn = connector;
		curRevision = currentRevision;
		this.monitor = monitor;
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Stream created");
		}
	}

	public SaRMIInputStream(String hdoc, boolean currentRevision, int elementNumber, SaRMIClientCommand connector, boolean dummy, Object monitor) {
		docHdoc = hdoc;
		docElement = elementNumber;
		conn = connector;
		curRevision = currentRevision;
		this.monitor = monitor;
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Stream created");
		}
		isDummy = dummy;
	}

	@Override
	public int read() throws IOException {

		if (isDummy)
			return -1;

		// A negative pointer is treated as an empty stream.
		if (this.bufferPointer < 0) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Read an empty stream.");
			}
			return -1;
		}

		// The first read opens the document. Any failure is rethrown as an IOException that
		// carries only the original message.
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
			this.bufferPointer = 0;
			this.started = true;
			// The handle reports closed when the server has no more blocks, which can already be
			// true after the first block.
			this.closed = this.handle.isClosed();
			setFileName(readbuffer.getFileName());
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("First block read with " + bufferSize + " bytes.");
			}
		}
		// Fetch the next block only when the current one is used up and the server has not
		// reported the end.
		if ((this.bufferPointer >= this.bufferSize) && (!this.closed)) {
			SaJNIReadBuffer readbuffer;
			try {
				readbuffer = readDocumentNext(this.handle);
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}
			this.byteBuffer = readbuffer.getBuffer();
			this.handle = readbuffer.getHandle();
			this.bufferSize = this.handle.getSize();
			this.bufferPointer = 0;
			this.closed = this.handle.isClosed();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Next block read with " + bufferSize + " bytes.");
			}
		}
		// A block of zero bytes, or the end of the last block, ends the stream.
		if (this.bufferPointer >= this.bufferSize) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Reading finished.");
			}
			return -1;
		} else {
			// Masking keeps a 0xFF byte as 255, so it is never mistaken for the -1 end marker.
			return this.byteBuffer[this.bufferPointer++] & BYTEMASK;
		}
	}

	private SaJNIReadBuffer readDocumentNext(SaJNIDocHandle docHandle) throws SaSystemException, SaAuthenticationException, SaSetNodeException, SaGetNodeException,
			SaConnectException {
		SaJNIReadBuffer buffer;
		// Calls on the connection are serialized through the monitor passed in by the caller.
		synchronized (monitor) {
			buffer = this.conn.readDocumentNext(docHandle);
		}
		return buffer;
	}

	protected SaJNIReadBuffer readDocumentFirst(String hdoc, boolean curRevision, int element) throws SaSystemException, SaAuthenticationException, SaGetNodeException {
		SaJNIReadBuffer buffer;
		synchronized (monitor) {
			buffer = this.conn.readDocumentFirst(hdoc, curRevision, element);
		}
		return buffer;
	}

	private void closeDocument(SaJNIDocHandle docHandle) throws SaSystemException, SaAuthenticationException, SaGetNodeException {
		synchronized (monitor) {
			this.conn.closeDocument(docHandle);
		}
	}

	@Override
	public void close() throws IOException {
		// Dummy streams never open a handle, and a handle already reported closed is not closed
		// again.
		if (!this.closed && !isDummy && this.handle != null) {
			try {
				this.closeDocument(this.handle);
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}
		}
		// Clearing started makes the next read reopen the document from its first block.
		this.closed = true;
		this.started = false;
		this.bufferPointer = 0;
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Stream closed.");
		}
		super.close();
	}

	@Override
	public synchronized void reset() throws IOException {
		if (this.started) {
			close();
		}
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String newFileName) {
		fileName = newFileName;
	}

	@Override
	@Deprecated
	public int available() throws IOException {
		return super.available();
	}

	public String getDocHdoc() {
		return docHdoc;
	}

	public int getDocElement() {
		return docElement;
	}

	public boolean isCurrentRevision() {
		return curRevision;
	}

	public boolean isDummy() {
		return isDummy;
	}
}
