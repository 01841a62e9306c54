package com.sydador.operations;

import java.io.Serializable;

/**
 * A call sent to the server with invoke. The server runs each operation by its type and returns
 * its result; the connector hands the session token to the operation before the call and stores
 * the result on it afterwards.
 *
 * @param <T> the type of the result
 */
public abstract class Operation<T extends Serializable> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int token;
	private transient T result;

	/**
	 * Called by the connector just before the operation is sent.
	 *
	 * @param token the token of the session the operation runs in
	 */
	public void beforeInvoke(int token) {
		this.token = token;
	}

	public int getToken() {
		return token;
	}

	/**
	 * Called by the connector with what the server returned.
	 */
	public void setResult(T result) {
		this.result = result;
	}

	public T getResult() {
		return result;
	}
}
