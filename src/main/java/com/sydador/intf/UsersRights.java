package com.sydador.intf;

import java.io.Serializable;

/**
 * The rights one user has on a document.
 */
public class UsersRights implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String userName;
	private final SaDocAccessData rights;

	/**
	 * @param rights a serializable {@link SaDocAccessData}
	 */
	public UsersRights(String userName, SaDocAccessData rights) {
		this.userName = userName;
		this.rights = rights;
	}

	public String getUserName() {
		return userName;
	}

	public SaDocAccessData getRights() {
		return rights;
	}
}
