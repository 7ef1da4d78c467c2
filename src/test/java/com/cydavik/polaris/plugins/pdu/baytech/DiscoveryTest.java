/*
 * Drives Discovery as the host would. It must claim the SNMP protocol and the device's
 * sysObjectID, then report success, the model name and an OK status for the agent from
 * PluginTestBase. The second test covers two failures: an identity with no SNMP account must fail
 * as no-credentials with NOAUTH. A device whose sysObjectID belongs to another enterprise must be
 * neither supported nor discovered.
 */
package com.cydavik.polaris.plugins.pdu.baytech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.plugins.pdu.api.data.Constants.DiscoverStatusEnum;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

import org.junit.Test;
import org.snmp4j.smi.OID;

public class DiscoveryTest extends PluginTestBase {
	private static final String BAYTECH_SYS_OBJECT_ID = "1.3.6.1.4.1.4779.1.3.5";

	@Test
	public void discoversABaytechPduAndItsModel() {
		Discovery discovery = new Discovery();
		assertTrue(discovery.requiresSnmpProtocol());
		assertTrue(discovery.supportsSystemObjectId(BAYTECH_SYS_OBJECT_ID));

		DiscoverResults results = discovery.discover(m_identity, BAYTECH_SYS_OBJECT_ID);
		assertEquals(DiscoverStatusEnum.Success, results.getStatus());
		assertTrue(results.isDiscovered());
		assertEquals("RPC3", results.getModelName());
		assertEquals(OperationalStatusTypes.OK, results.getOperationalStatus());
	}

	@Test
	public void failsWithoutCredentialsAndForAnotherMakersPdu() throws Exception {
		Discovery discovery = new Discovery();
		DiscoverResults results = discovery.discover(addPdu(1, null, null), BAYTECH_SYS_OBJECT_ID);
		assertEquals(DiscoverStatusEnum.Failed_NoCredentials, results.getStatus());
		assertEquals(OperationalStatusTypes.NOAUTH, results.getOperationalStatus());

		OID otherMaker = new OID("1.3.6.1.4.1.9.1.1");
		// Writes the standard sysObjectID object on the running agent over SNMP, so the device and
		// the argument given to discover both name the other enterprise.
		new SnmpUtils(m_activator.getSnmpSessionManager().getSnmpSession())
				.setOidValue(ADDRESS, COMMUNITY, new OID("1.3.6.1.2.1.1.2.0"), otherMaker);
		assertFalse(discovery.supportsSystemObjectId(otherMaker.toString()));
		results = discovery.discover(m_identity, otherMaker.toString());
		assertEquals(DiscoverStatusEnum.Failed, results.getStatus());
		assertFalse(results.isDiscovered());
		assertNull(results.getModelName());
	}
}
