/*
 * Feeds hand-built SNMPv1 traps to Trap.trapToEvent and checks the Event it returns: trap OID, PDU
 * handle, configured event and parameters. Traps it must ignore give null.
 */
package com.cydavik.polaris.plugins.pdu.baytech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.db.event.EventConstants;
import com.cydavik.polaris.data.db.event.EventParam;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class TrapTest extends PluginTestBase {
	private static final OID MODULE_INDEX = new OID("1.3.6.1.4.1.4779.3.6.0");
	private static final OID OUTLET_INDEX = new OID("1.3.6.1.4.1.4779.3.7.0");

	/**
	 * Builds an enterprise-specific v1 trap from enterprise 1.3.6.1.4.1.4779; its bindings carry
	 * module index 1 and the given outlet index.
	 */
	private static PDUv1 baytechTrap(int specificTrap, int outletIndex) {
		PDUv1 trap = new PDUv1();
		trap.setType(PDU.V1TRAP);
		trap.setEnterprise(new OID("1.3.6.1.4.1.4779"));
		trap.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		trap.setSpecificTrap(specificTrap);
		trap.add(new VariableBinding(MODULE_INDEX, new Integer32(1)));
		trap.add(new VariableBinding(OUTLET_INDEX, new Integer32(outletIndex)));
		return trap;
	}

	@Test
	public void turnsAnOutletOffTrapIntoAnEvent() throws Exception {
		Event event = new Trap().trapToEvent(m_identity, baytechTrap(4, 2));
		// The expected trap OID is the enterprise with the specific code appended:
		// 1.3.6.1.4.1.4779 plus 4.
		assertEquals("1.3.6.1.4.1.4779.4", event.getTrapOid());
		assertEquals(m_identity.getPduHandle(), event.getPduId());
		assertEquals(EventConstants.Name.outletPowerOff.getConfigId(), event.getEventConfigId());
		Map<String, String> params = new HashMap<String, String>();
		for (EventParam param : event.getEventParams())
			params.put(param.getParamKey(), param.getParamValue());
		// The module binding and m_identity's proxy index are both 1, so this does not show which
		// one fills proxyIndex. Map equality also means any extra parameter key fails the check.
		assertEquals(Map.of("proxyIndex", "1", "outletLabel", "2"), params);
	}

	@Test
	public void givesNoEventForAnUnsupportedCodeOutletZeroOrAnSnmpV2Trap() throws Exception {
		Trap trap = new Trap();
		assertNull(trap.trapToEvent(m_identity, baytechTrap(99, 2)));
		assertNull(trap.trapToEvent(m_identity, baytechTrap(4, 0)));
		// A v2 trap with no enterprise and no trap OID binding, carrying only the module index.
		PDU v2Trap = new PDU();
		v2Trap.setType(PDU.TRAP);
		v2Trap.add(new VariableBinding(MODULE_INDEX, new Integer32(1)));
		assertNull(trap.trapToEvent(m_identity, v2Trap));
	}
}
