package com.sydador.intf;

import java.io.Serializable;

/**
 * The changes to the current user's information (e-mail address, avatar). A value left null is
 * not changed.
 */
public class MutableUserInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String email;
	private byte[] avatar;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public byte[] getAvatar() {
		return avatar;
	}

	/**
	 * @param avatar the picture's bytes
	 */
	public void setAvatar(byte[] avatar) {
		this.avatar = avatar;
	}
}
