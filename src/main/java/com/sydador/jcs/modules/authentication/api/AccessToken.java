package com.sydador.jcs.modules.authentication.api;

import java.io.Serializable;

/**
 * An access token a user logs on with instead of a password. Two tokens are equal when their
 * values are.
 *
 * @param <T> the type of the token value
 */
public final class AccessToken<T extends Serializable> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final T token;

	public AccessToken(T token) {
		this.token = token;
	}

	public T token() {
		return token;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AccessToken)) {
			return false;
		}
		Object other = ((AccessToken<?>) obj).token;
		return token == null ? other == null : token.equals(other);
	}

	@Override
	public int hashCode() {
		return token == null ? 0 : token.hashCode();
	}
}
