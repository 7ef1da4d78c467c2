/*
 * Checks the Activator's lifecycle against its shared SNMP session: after PluginTestBase starts
 * it, it must be the singleton with a listening transport; after stop, the session must be gone
 * and the transport closed.
 */
package com.cydavik.polaris.plugins.pdu.baytech;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;

public class ActivatorTest extends PluginTestBase {
	@Test
	public void startOpensAndStopClosesTheSharedSnmpSession() throws Exception {
		assertSame(m_activator, Activator.getInstance());
		Snmp session = m_activator.getSnmpSessionManager().getSnmpSession();
		TransportMapping<?> transport = session.getMessageDispatcher().getTransportMappings().iterator().next();
		assertTrue(transport.isListening());

		m_activator.stop(null);
		assertNull(m_activator.getSnmpSessionManager().getSnmpSession());
		assertFalse(transport.isListening());
		// Restarts so the stop(null) in @After finds the same started activator that every other
		// test leaves behind.
		m_activator.start(null);
	}
}
