package com.sydador.jni;

import java.io.Serializable;

/**
 * The rights the current user has on a document, as the server reports them.
 */
public class SaJNIDocAccessData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean readable;

	public SaJNIDocAccessData(boolean readable) {
		this.readable = readable;
	}

	/**
	 * Whether the user may read the document's content and metadata.
	 */
	public boolean isReadable() {
		return readable;
	}
}
