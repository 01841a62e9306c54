package com.sydador.bean;

import com.sydador.common.io.InputStreamDescriptor;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * A content element to write or read: the stream, its file name (also carried as the file part of
 * the URL), and for writes the element position and the element's variables.
 * <p>
 * In an update, the position tells what the entry does: 0 (the default) appends the stream; -1
 * clears every element first (without a stream it only clears); -2 without a stream clears every
 * element; n &gt; 0 without a stream sets the variables of element n, or removes it when no
 * variables are given.
 */
public class ContentStream extends InputStreamDescriptor {

	private final String fileName;
	private Integer position = 0;
	private Map<String, String> variables;

	/**
	 * @param stream the content; null for an update entry that only removes or clears
	 * @param fileName the file name, e.g. "scan.pdf"; may be null
	 */
	public ContentStream(InputStream stream, String fileName) {
		super(stream, toUrl(fileName));
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public Map<String, String> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, String> variables) {
		this.variables = variables;
	}

	/**
	 * A "file" URL whose file part is the name; null without a name or when the name makes no URL.
	 */
	private static URL toUrl(String fileName) {
		if (fileName == null) {
			return null;
		}
		try {
			return new URL("file", null, 0, fileName);
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
