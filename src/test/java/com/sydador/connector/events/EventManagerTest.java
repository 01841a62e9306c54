/*
 * Checks custom events from start to finish. An EventManager built on a logged-on connector
 * creates named events, collects their attributes and fires them. The test then reads the stored
 * rows back through the same connector's SQL search. A second test turns events off for one
 * session, checks that another session keeps its own setting, and checks that a connector taken
 * straight from StandIn.connector() refuses the switch with SaSystemException.
 */
package com.sydador.connector.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydador.connector.SaClassicConnector;
import com.sydador.exception.SaSystemException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.StandIn;

/**
 * J22 events: custom events reach the server, which keeps them (table CUSTOM_EVENT); the events switch per session.
 */
class EventManagerTest {

	@Test
	void customEventsReachTheServer() throws Exception {
		final SaClassicConnector alice = StandIn.logon("alice", "wonderland");
		final EventManager events = EventManager.newEventManager(alice);
		// Setting "number" twice keeps only the last value, so the stored row reads {amount=12.50,
		// number=8}, with the keys listed alphabetically rather than in insertion order.
		events.newCustomEvent("invoice.paid").setAttribute("number", "7").setAttribute("amount", "12.50")
				.setAttribute("number", "8").fire();
		final Properties reason = new Properties();
		reason.setProperty("reason", "late");
		// The expected row has no "x", so setAttributes replaces what setAttribute added before
		// it; addAll then adds the Properties entry, giving {reason=late, to=bob}.
		events.newCustomEvent("invoice.reminded").setAttribute("x", "1").setAttributes(new HashMap<>(Map.of("to", "bob")))
				.addAll(reason).fire();
		// The SQL joins user, event name and attribute text into one column, and the test expects
		// SEQ order to match the order in which the two events were fired.
		assertEquals(List.of("alice invoice.paid {amount=12.50, number=8}", "alice invoice.reminded {reason=late, to=bob}"),
				alice.search("SELECT USERNAME || ' ' || NAME || ' ' || ATTRIBUTES FROM CUSTOM_EVENT ORDER BY SEQ").stream()
						.map(row -> row[0].getStringValue()).collect(Collectors.toList()));
		// A blank name is rejected here, and the next check shows that a null attribute value
		// fails at setAttribute, before any fire.
		assertThrows(IllegalArgumentException.class, () -> events.newCustomEvent(" "));
		assertThrows(IllegalArgumentException.class, () -> events.newCustomEvent("x").setAttribute("key", null));
	}

	@Test
	void eventsAreSwitchedPerSession() throws Exception {
		final SaClassicConnector alice = StandIn.logon("alice", "wonderland");
		final SaClassicConnector bob = StandIn.logon("bob", "builder");
		// Turning events off for alice must leave bob's separate session enabled, so the flag is
		// kept per session.
		alice.setEventsEnabled(false);
		assertFalse(alice.getEventsEnabled());
		assertTrue(bob.getEventsEnabled());
		alice.setEventsEnabled(true);
		assertTrue(alice.getEventsEnabled());
		assertThrows(SaSystemException.class, () -> StandIn.connector().setEventsEnabled(false));
	}
}
