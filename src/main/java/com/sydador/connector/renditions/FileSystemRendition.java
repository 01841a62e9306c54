package com.sydador.connector.renditions;

import com.sydador.common.io.InputStreamDescriptor;
import com.sydador.connector.renditions.util.TemporaryFileManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Implements the Rendition interface. It simply stores the result in an existing {@link File} object. The user
 * of this class must make sure to create the object and hand it over to FileSystemRendition.
 * 
 */
public class FileSystemRendition extends BaseRendition {

	private String filename;

	private WrappedFile wrappedFile;

	protected FileSystemRendition() {
	}

	@Override
	public InputStreamDescriptor getStream() throws Exception {

		// Each call opens a new stream on the same file. Closing it reports the file to
		// TemporaryFileManager.setReady before the stream itself is closed.
		FileInputStream input = new FileInputStream(getFile()) {

			@Override
			public void close() throws IOException {
				TemporaryFileManager.setReady(getFile());
				super.close();
			}
		};
		// The URL carries the transformed rendition name, not the on-disk file name.
		return new InputStreamDescriptor(new BufferedInputStream(input), new URL("file", null, 0, getFilename()));
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(final String filename) {
		this.filename = filename;
	}

	/**
	 * setFile must be called first. getFile, getPage and isComplete all dereference wrappedFile.
	 */
	public File getFile() {
		return wrappedFile.getFile();
	}

	public void setFile(final WrappedFile file) {
		this.wrappedFile = file;
	}

	@Override
	public int getPage() {
		// A complete rendition reports -1; otherwise the wrapped file's page is returned.
		return isComplete() ? -1 : wrappedFile.getPage();
	}

	@Override
	public boolean isComplete() {
		return wrappedFile.isComplete();
	}
}
