package com.sydador.intf;

import java.io.Serializable;

/**
 * Who holds the lock on a document.
 */
public class SaLockInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String user;

	/**
	 * @param user the name of the user holding the lock; null when the document is not locked
	 */
	public SaLockInfo(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}
}
