package com.sydador.common.io;

import java.io.InputStream;
import java.net.URL;

/**
 * An input stream together with the URL that tells where it comes from (its file name).
 */
public class InputStreamDescriptor {

	private final InputStream inputStream;

	private final URL url;

	public InputStreamDescriptor(InputStream inputStream, URL url) {
		this.inputStream = inputStream;
		this.url = url;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public URL getUrl() {
		return url;
	}
}
