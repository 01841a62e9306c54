package com.sydador.connector.exceptions;

import com.sydador.exception.SaBasicException;

/**
 * An exception to indicate that the interface version of the command and the version used
 * in server differs. The version isn't fitting to the needed one and isn't calibrated.
 * 
 */
public class CorruptInterfaceVersion extends SaBasicException {

	/**
	 * Fixed serialization id. Changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 2580037023165726315L;

	public CorruptInterfaceVersion(String errorMessage) {
		super(errorMessage);
	}

	public CorruptInterfaceVersion(String errorMessage, Throwable cause) {
		super(errorMessage, cause);
	}

	public CorruptInterfaceVersion(Throwable cause) {
		super(cause);
	}

}
