/*
 * Part of the stand-in document server (test classpath only).
 */
package stubs.server;

public final class WorkflowPart {

	private final Store store;

	WorkflowPart(Store store) {
		this.store = store;
	}
}
