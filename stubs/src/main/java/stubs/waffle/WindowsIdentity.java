/*
 * Stand-in for a Windows logon identity (waffle.windows.auth.IWindowsIdentity, which Waffle gets
 * from Windows' security API), test classpath only: a user's name and SID, from which
 * waffle.servlet.WindowsPrincipal is built on Linux. The user is in no group.
 */
package stubs.waffle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import waffle.windows.auth.IWindowsAccount;
import waffle.windows.auth.IWindowsIdentity;
import waffle.windows.auth.IWindowsImpersonationContext;

public final class WindowsIdentity implements IWindowsIdentity {

	private final String fqn;
	private final String sid;

	/**
	 * @param fqn the user's name as Windows gives it, e.g. "DOMAIN\\user"
	 * @param sid the user's SID as a string, e.g. "S-1-5-21-1-2-3-1001"
	 */
	public WindowsIdentity(String fqn, String sid) {
		this.fqn = fqn;
		this.sid = sid;
	}

	@Override
	public String getFqn() {
		return fqn;
	}

	@Override
	public String getSidString() {
		return sid;
	}

	/** The binary SID: revision, count of sub-authorities, 6-byte authority, sub-authorities (little-endian). */
	@Override
	public byte[] getSid() {
		final String[] parts = sid.split("-");
		final ByteBuffer binary = ByteBuffer.allocate(8 + 4 * (parts.length - 3));
		binary.put((byte) Integer.parseInt(parts[1])).put((byte) (parts.length - 3));
		final long authority = Long.parseLong(parts[2]);
		for (int shift = 40; shift >= 0; shift -= 8) {
			binary.put((byte) (authority >> shift));
		}
		binary.order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 3; i < parts.length; i++) {
			binary.putInt((int) Long.parseLong(parts[i]));
		}
		return binary.array();
	}

	@Override
	public IWindowsAccount[] getGroups() {
		return new IWindowsAccount[0];
	}

	@Override
	public IWindowsImpersonationContext impersonate() {
		throw new UnsupportedOperationException("No Windows here to impersonate a user.");
	}

	@Override
	public void dispose() {
		// holds no Windows handle
	}

	@Override
	public boolean isGuest() {
		throw new UnsupportedOperationException("No Windows here to ask.");
	}
}
