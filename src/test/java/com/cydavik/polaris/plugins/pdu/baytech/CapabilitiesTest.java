/*
 * Asserts which features Capabilities reports for a PDU identity, against the walk file served by
 * the agent PluginTestBase starts. The first test fixes the full yes/no set for the base identity.
 * The second shows two ways a yes becomes a no: a model name off the power-control list, and an
 * agent whose walk lacks the sensor objects.
 */
package com.cydavik.polaris.plugins.pdu.baytech;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.Test;

import standin.BaytechPduAgent;

public class CapabilitiesTest extends PluginTestBase {
	@Test
	public void reportsWhatAnRpc3Supports() throws Exception {
		Capabilities capabilities = new Capabilities();
		assertTrue(capabilities.supportsOutletPowerControl(m_identity));
		assertTrue(capabilities.supportsOutletRenaming(m_identity));
		assertTrue(capabilities.supportsEnvironmentalSensorRenaming(m_identity));
		assertFalse(capabilities.supportsSingleSignOn(m_identity));
		assertFalse(capabilities.supportsFirmwareUpgrades(m_identity));
		assertFalse(capabilities.supportsBulkConfiguration(m_identity));
		assertFalse(capabilities.supportsReadingsOnlyPoll(m_identity));
		assertFalse(capabilities.supportsDataLogging(m_identity));
		assertFalse(capabilities.supportsAdminCredentialCheck(m_identity));
		assertFalse(capabilities.supportsInletLevelCurrentAndVoltage(m_identity));
	}

	@Test
	public void deniesPowerControlOffTheModelListAndSensorRenamingWithoutSensors() throws Exception {
		// A fresh identity at the same address and against the same agent, so only its model name
		// explains the missing power control.
		assertFalse(new Capabilities().supportsOutletPowerControl(addPdu(1, COMMUNITY, "DS-RPC")));

		Path withoutSensors = Files.createTempFile("baytech-no-sensors", ".walk");
		// Copies the walk without any object under 1.3.6.1.4.1.4779.1.6, so sensor renaming is
		// expected to depend on those objects being served.
		Files.write(withoutSensors, Files.readAllLines(WALK_FILE).stream()
				.filter(line -> !line.startsWith("1.3.6.1.4.1.4779.1.6.")).collect(Collectors.toList()));
		// startPdu repoints the SNMP port property, so m_identity, at the same address, now
		// reaches this agent; the resource is closed before the finally block deletes its file.
		try (BaytechPduAgent pdu = startPdu(withoutSensors)) {
			assertFalse(new Capabilities().supportsEnvironmentalSensorRenaming(m_identity));
		} finally {
			Files.delete(withoutSensors);
		}
	}
}
