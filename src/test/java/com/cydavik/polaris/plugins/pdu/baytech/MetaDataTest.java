/*
 * Checks each MetaData rename by writing to the agent and reading the value back through a full
 * Poller poll, so these tests also depend on the poller mapping names correctly.
 */
package com.cydavik.polaris.plugins.pdu.baytech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;

import org.junit.Test;

public class MetaDataTest extends PluginTestBase {
	private PduDescriptor poll() {
		return new Poller().doPoll(m_identity).getPduDescriptor();
	}

	@Test
	public void renamesAnOutlet() throws Exception {
		assertTrue(new MetaData().setOutletName(m_identity, 3, "backup-03"));
		// Outlet ids are 1-based while the descriptor list is 0-based: outlet 3 is entry 2.
		assertEquals("backup-03", poll().getOutlets().getOutlet(2).getName());
	}

	@Test
	public void renamesASensor() throws Exception {
		assertTrue(new MetaData().setEnvironmentalSensorName(m_identity, "humidity", 2, "Rack humidity"));
		// Sensor number 2 of the humidity type comes back as probe entry 1.
		assertEquals("Rack humidity", poll().getEnvironmentalProbes().getEnvironmentalProbe(1).getName());
	}

	@Test
	public void renamesThePdu() throws Exception {
		new MetaData().setPduName(m_identity, "Rack 4 main PDU");
		assertEquals("Rack 4 main PDU", poll().getUnit().getName());
	}

	@Test
	public void doesNotRenameASensorPastTheSensorTable() throws Exception {
		assertFalse(new MetaData().setEnvironmentalSensorName(m_identity, "temperature", 3, "Nowhere"));
	}
}
