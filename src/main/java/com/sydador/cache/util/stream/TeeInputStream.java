package com.sydador.cache.util.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Copies what is read from a stream into a branch. The branch is closed when the stream reports
 * its end, so only a complete copy is ever closed: closing the tee earlier closes the stream only
 * and leaves the branch unfinished. A failing branch stops the copying, not the reading.
 */
public class TeeInputStream extends FilterInputStream {

	private static final Logger LOGGER = Logger.getLogger(TeeInputStream.class);

	private static final int SKIP_BUFFER_SIZE = 8192;

	/**
	 * null once the copy is finished or has failed.
	 */
	private OutputStream branch;

	public TeeInputStream(InputStream in, OutputStream branch) {
		super(in);
		this.branch = branch;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b == -1) {
			finish();
		} else if (branch != null) {
			try {
				branch.write(b);
			} catch (IOException e) {
				fail(e);
			}
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		if (n == -1) {
			finish();
		} else if (branch != null) {
			try {
				branch.write(b, off, n);
			} catch (IOException e) {
				fail(e);
			}
		}
		return n;
	}

	/**
	 * Reads the skipped bytes, so they are copied as well.
	 */
	@Override
	public long skip(long n) throws IOException {
		byte[] buffer = new byte[(int) Math.min(SKIP_BUFFER_SIZE, Math.max(n, 0))];
		long skipped = 0;
		while (skipped < n) {
			int count = read(buffer, 0, (int) Math.min(buffer.length, n - skipped));
			if (count == -1) {
				break;
			}
			skipped += count;
		}
		return skipped;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public synchronized void mark(int readlimit) {
	}

	@Override
	public synchronized void reset() throws IOException {
		throw new IOException("mark/reset not supported");
	}

	private void finish() {
		if (branch != null) {
			OutputStream done = branch;
			branch = null;
			try {
				done.close();
			} catch (IOException e) {
				fail(e);
			}
		}
	}

	private void fail(IOException e) {
		LOGGER.warn("Failed to copy the stream, the copy is dropped.", e);
		branch = null;
	}
}
