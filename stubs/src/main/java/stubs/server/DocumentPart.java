/*
 * Part of the stand-in document server (test classpath only).
 */
package stubs.server;

public final class DocumentPart {

	private final Store store;

	DocumentPart(Store store) {
		this.store = store;
	}
}
