package com.sydador.folder;

import java.io.Serializable;
import java.util.Objects;

/**
 * A folder that changed after the time the client passed for it, with the time of its last change.
 */
public class FolderUpdateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String folderId;
	private final long lastModified;

	/**
	 * @param lastModified the time of the folder's last change, in milliseconds since the epoch
	 */
	public FolderUpdateInfo(String folderId, long lastModified) {
		this.folderId = folderId;
		this.lastModified = lastModified;
	}

	public String getFolderId() {
		return folderId;
	}

	public long getLastModified() {
		return lastModified;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FolderUpdateInfo)) {
			return false;
		}
		final FolderUpdateInfo other = (FolderUpdateInfo) obj;
		return Objects.equals(folderId, other.folderId) && lastModified == other.lastModified;
	}

	@Override
	public int hashCode() {
		return Objects.hash(folderId, lastModified);
	}
}
