/*
 * Exercises ConnectionPoolUtil as a keyed pool of logged-on sessions, each key holding a user, a
 * password, a number and a tenant. The first test borrows, returns and clears sessions, asking the
 * server through InstanceHolder whether each token still lives. The second test starts the managed
 * pool, which registers an MBean under a name built from the given suffix, and drives it through
 * the platform MBean server's attributes and operations. A returned session sits idle under its
 * key until clear, evict or shutdown ends it on the server.
 */
package com.sydador.connector.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydador.connector.authentication.Session;
import com.sydador.connector.authentication.keys.UsernamePasswordKey;
import com.sydador.connector.pool.jmx.ManagementInitializationException;
import com.sydador.exception.SaAuthenticationException;
import com.sydador.rmi.InstanceHolder;
import com.sydador.rmi.common.SaRMIServerCommand;

import java.lang.management.ManagementFactory;
import java.util.Properties;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

import testsupport.StandIn;

/**
 * J37 the session pool and J38 its monitoring through the platform MBean server.
 */
class ConnectionPoolUtilTest {

	/**
	 * JMX signature for operations that take a key as user, password, tenant and an Integer, in
	 * the same order as the invoke arguments.
	 */
	private static final String[] USER_KEY = { "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.Integer" };

	private static UsernamePasswordKey key(String user, String password, String tenant) {
		// Every key passes 1 as the third constructor argument, and the JMX calls pass the same 1
		// last.
		return new UsernamePasswordKey(user, password, 1, tenant);
	}

	/** Whether the stand-in server still holds the session. */
	private static boolean alive(Session session) throws Exception {
		// Asks the server's command object, as registered with InstanceHolder, whether the token
		// still has a session.
		return InstanceHolder.get(SaRMIServerCommand.class).isAlive(session.token());
	}

	@Test
	void poolsSessionsPerKey() throws Exception {
		final ConnectionPoolUtil pool = new ConnectionPoolUtil();
		pool.initialize(StandIn.settings());
		final PooledSession alice = (PooledSession) pool.borrowObject(key("alice", "wonderland", "sydador"));
		final PooledSession bob = (PooledSession) pool.borrowObject(key("bob", "builder", "sydador"));
		assertEquals("alice", alice.connection().getCurrentUserName());
		assertEquals("bob", bob.connection().getCurrentUserName());
		assertNotEquals(alice.token(), bob.token());

		pool.returnObject(key("alice", "wonderland", "sydador"), alice);
		// The returned session waits idle under an equal key, so this borrow gives back the same
		// object instead of logging on again.
		assertSame(alice, pool.borrowObject(key("alice", "wonderland", "sydador")));
		// The wrong password makes a new key whose logon fails, so the active count stays at 2,
		// alice and bob.
		assertThrows(SaAuthenticationException.class, () -> pool.borrowObject(key("alice", "wrong", "sydador")));
		assertEquals(2, pool.getObjectPool().getNumActive());

		pool.returnObject(key("alice", "wonderland", "sydador"), alice);
		pool.returnObject(key("bob", "builder", "sydador"), bob);
		// Both sessions were returned, so clearing the idle ones must end them on the server.
		pool.clearPool();
		assertFalse(alive(alice) || alive(bob));

		final PooledSession carol = (PooledSession) pool.borrowObject(key("carol", "secret", "other"));
		assertEquals("other", carol.tenant());
		pool.returnObject(key("carol", "secret", "other"), carol);
		// A returned session stays alive while idle; here shutdown is what ends it.
		assertTrue(alive(carol));
		pool.shutdown();
		assertFalse(alive(carol));
	}

	@Test
	void managedPoolAnswersOverJmx() throws Exception {
		final MBeanServer jmx = ManagementFactory.getPlatformMBeanServer();
		final ObjectName name = new ObjectName("Sydador:ClassicConnectorPool=j38");
		final Properties props = StandIn.settings();
		props.setProperty("pool.max.active", "4");
		// A minimum evictable idle time of 1 lets evict remove sessions idle longer than that,
		// which the 20 ms sleep below covers.
		props.setProperty("pool.idle.min.evictable.time", "1");
		final ConnectionPoolUtil pool = new ConnectionPoolUtil();
		pool.initializeManaged(props, "j38");

		final Session alice = pool.borrowObject(key("alice", "wonderland", "sydador"));
		final Session bob = pool.borrowObject(key("bob", "builder", "sydador"));
		pool.returnObject(key("bob", "builder", "sydador"), bob);
		assertEquals(1, jmx.getAttribute(name, "NumActive"));
		assertEquals(1, jmx.getAttribute(name, "NumIdle"));
		assertEquals(4, jmx.getAttribute(name, "MaxActive"));
		// The exhausted action comes back as its constant name.
		assertEquals("WHEN_EXHAUSTED_BLOCK", jmx.getAttribute(name, "WhenExhaustedAction"));
		// alice is still borrowed, so her key shows one active session and none idle.
		assertEquals("NumIdle: 0, NumActive: 1",
				jmx.invoke(name, "getSessionsForUser", new Object[] { "alice", "wonderland", "sydador", 1 }, USER_KEY));

		pool.returnObject(key("alice", "wonderland", "sydador"), alice);
		// clear with a key ends only that key's idle sessions, so bob's stays alive.
		jmx.invoke(name, "clear", new Object[] { "alice", "wonderland", "sydador", 1 }, USER_KEY);
		assertFalse(alive(alice));
		assertTrue(alive(bob));
		final Session carol = pool.borrowObject(key("carol", "secret", "other"));
		pool.returnObject(key("carol", "secret", "other"), carol);
		// bob's session went idle before carol's, so clearOldest removes bob's and keeps carol's.
		jmx.invoke(name, "clearOldest", new Object[0], new String[0]);
		assertFalse(alive(bob));
		assertTrue(alive(carol));
		Thread.sleep(20);
		jmx.invoke(name, "evict", new Object[0], new String[0]);
		assertFalse(alive(carol));
		pool.returnObject(key("bob", "builder", "sydador"), pool.borrowObject(key("bob", "builder", "sydador")));
		// clear without arguments empties the idle sessions of every key, so NumIdle drops to 0.
		jmx.invoke(name, "clear", new Object[0], new String[0]);
		assertEquals(0, jmx.getAttribute(name, "NumIdle"));

		final ManagementInitializationException taken = assertThrows(ManagementInitializationException.class,
				() -> new ConnectionPoolUtil().initializeManaged(props, "j38"));
		assertTrue(taken.getCause() instanceof InstanceAlreadyExistsException);
		// shutdown also unregisters the MBean, so the name is free again.
		pool.shutdown();
		assertFalse(jmx.isRegistered(name));
	}
}
