package com.sydador.operations.user;

import com.sydador.intf.SaUserInfo;
import com.sydador.operations.Operation;

/**
 * Reads the information about the session's user.
 */
public class GetCurrentUserInfo extends Operation<SaUserInfo> {

	private static final long serialVersionUID = 1L;
}
