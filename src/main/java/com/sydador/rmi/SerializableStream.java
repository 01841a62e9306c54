package com.sydador.rmi;

import com.sydador.bean.ContentStream;
import com.sydador.exception.StreamVerificationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Carries a content element from the client to the server through RMI. When the object is
 * serialized, the client's stream is read in blocks of bufferSize bytes and written block by
 * block; on the server the blocks are read back and the content is available through
 * {@link #getInputStream()}.
 */
public class SerializableStream implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Marks the end of the blocks in the serialized form. */
	private static final int END = -1;

	private final int token;
	private final String fileName;
	private final int element;
	private final int bufferSize;
	private final boolean streaming;

	/** The client's stream; on the server the content that arrived. */
	private transient InputStream stream;
	/** Client side: whether a ContentStream without a stream was given. */
	private transient boolean missingStream;
	/** Client side: set once the stream has been sent to its end. */
	private transient boolean complete;
	/** Client side: the number of bytes sent. */
	private transient long sent;

	/**
	 * @param element
	 *            0 appends the content as a new element
	 * @param doStreaming
	 *            passed on to the server
	 */
	public SerializableStream(int token, InputStream stream, String fileName, int element, int bufferSize,
			boolean doStreaming) {
		this.token = token;
		this.stream = stream;
		this.fileName = fileName;
		this.element = element;
		this.bufferSize = bufferSize;
		this.streaming = doStreaming;
	}

	/**
	 * Appends the content stream's content as a new element under its file name.
	 */
	public SerializableStream(int token, ContentStream content, int bufferSize) {
		this(token, content.getInputStream(), content.getFileName(), 0, bufferSize, false);
		this.missingStream = content.getInputStream() == null;
	}

	public int getToken() {
		return token;
	}

	public String getFileName() {
		return fileName;
	}

	public int getElement() {
		return element;
	}

	public boolean isStreaming() {
		return streaming;
	}

	/**
	 * On the server: the content that arrived.
	 */
	public InputStream getInputStream() {
		return stream;
	}

	/**
	 * Checks on the client, after the call that sent this object, that the content stream had a
	 * stream and that it was sent to its end.
	 * 
	 * @throws StreamVerificationException
	 *             if it had none or was not sent completely
	 */
	public void validate() throws StreamVerificationException {
		if (missingStream) {
			throw new StreamVerificationException("The content stream '" + fileName + "' has no stream.");
		}
		if (!complete) {
			throw new StreamVerificationException("The content '" + fileName + "' was not sent completely (" + sent
					+ " bytes sent).");
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		sent = 0;
		if (stream != null) {
			final byte[] buffer = new byte[bufferSize];
			int count;
			while ((count = stream.read(buffer)) != -1) {
				out.writeInt(count);
				out.write(buffer, 0, count);
				sent += count;
			}
		}
		out.writeInt(END);
		complete = true;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		final ByteArrayOutputStream content = new ByteArrayOutputStream();
		int count;
		while ((count = in.readInt()) != END) {
			final byte[] block = new byte[count];
			in.readFully(block);
			content.write(block);
		}
		stream = new ByteArrayInputStream(content.toByteArray());
	}
}
