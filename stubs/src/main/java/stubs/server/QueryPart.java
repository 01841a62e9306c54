/*
 * Part of the stand-in document server (test classpath only).
 */
package stubs.server;

public final class QueryPart {

	private final Store store;

	QueryPart(Store store) {
		this.store = store;
	}
}
