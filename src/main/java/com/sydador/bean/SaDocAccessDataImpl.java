package com.sydador.bean;

import com.sydador.intf.SaDocAccessData;
import com.sydador.jni.SaJNIDocAccessData;

import java.io.Serializable;

/**
 * The rights the current user has on a document or folder.
 */
public class SaDocAccessDataImpl implements SaDocAccessData, Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean readable;

	public SaDocAccessDataImpl(boolean readable) {
		this.readable = readable;
	}

	/**
	 * Copies the rights the server reported for a document; no record (null) gives no rights, as in
	 * the connector's read check.
	 */
	public SaDocAccessDataImpl(SaJNIDocAccessData accessData) {
		this(accessData != null && accessData.isReadable());
	}

	@Override
	public boolean isReadable() {
		return readable;
	}
}
