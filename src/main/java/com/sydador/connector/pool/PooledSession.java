/*
 * Pairs a logged-on session with the connector that produced it: the session getters forward to
 * the wrapped session, and connection() hands back the connector so the pool can check it or log
 * it off.
 */
package com.sydador.connector.pool;

import com.sydador.connector.SaClassicConnector;
import com.sydador.connector.authentication.LicenseType;
import com.sydador.connector.authentication.Session;

public class PooledSession implements Session {

	private static final long serialVersionUID = 7687382405432286472L;

	private Session delegate;

	/**
	 * Held so that pool validation and destruction reach the connector that logged this session
	 * on.
	 */
	private SaClassicConnector connection;

	public PooledSession(final Session session, final SaClassicConnector connector) {
		this.delegate = session;
		this.connection = connector;
	}

	@Override
	public int token() {
		return this.delegate.token();
	}

	@Override
	public String username() {
		return this.delegate.username();
	}

	@Override
	public String tenant() {
		return this.delegate.tenant();
	}

	@Override
	public LicenseType license() {
		return this.delegate.license();
	}

	public SaClassicConnector connection() {
		return this.connection;
	}
}
