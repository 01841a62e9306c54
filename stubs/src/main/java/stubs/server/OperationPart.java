/*
 * Part of the stand-in document server (test classpath only): runs an operation sent with invoke
 * by its type, through the handler that another part registered for that type.
 */
package stubs.server;

import com.sydador.operations.Operation;

import java.io.Serializable;
import java.rmi.RemoteException;

public final class OperationPart {

	private final Store store;

	OperationPart(Store store) {
		this.store = store;
	}

	public <T extends Serializable> T invoke(int token, Operation<T> operation) throws RemoteException {
		final StandInSession session = store.session(token);
		@SuppressWarnings("unchecked")
		final Store.Handler<Operation<T>, T> handler = (Store.Handler<Operation<T>, T>) store.handlers.get(operation.getClass());
		if (handler == null) {
			throw new RemoteException("The stand-in server does not run " + operation.getClass().getName());
		}
		return handler.run(session, operation);
	}
}
