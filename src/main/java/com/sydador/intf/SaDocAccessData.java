package com.sydador.intf;

/**
 * The rights the current user has on a document or folder. Implementations that the server sends
 * are Serializable.
 */
public interface SaDocAccessData {

	/**
	 * Whether the user may read the content and metadata.
	 */
	boolean isReadable();
}
