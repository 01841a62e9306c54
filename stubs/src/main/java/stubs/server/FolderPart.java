/*
 * Part of the stand-in document server (test classpath only).
 */
package stubs.server;

public final class FolderPart {

	private final Store store;

	FolderPart(Store store) {
		this.store = store;
	}
}
