package com.sydador.intf;

import java.io.Serializable;

/**
 * Information about the current user.
 */
public class SaUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String email;
	private final byte[] avatar;
	private final boolean present;

	/**
	 * @param name the login name
	 * @param email the e-mail address, may be null
	 * @param avatar the picture's bytes, may be null
	 * @param present whether the user is known to be present (see setCurrentUserPresent)
	 */
	public SaUserInfo(String name, String email, byte[] avatar, boolean present) {
		this.name = name;
		this.email = email;
		this.avatar = avatar;
		this.present = present;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public byte[] getAvatar() {
		return avatar;
	}

	public boolean isPresent() {
		return present;
	}
}
