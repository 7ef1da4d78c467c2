/*
 * Checks three things: that PowerControl switches an outlet on the agent, that an interrupted wait
 * fails without leaving a pending request, and that outlet ids outside 1 to 99 are refused by both
 * PowerControl and MetaData.
 */
package com.cydavik.polaris.plugins.pdu.baytech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import org.junit.Test;

public class PowerControlTest extends PluginTestBase {
	private static final String OUTLET_2_STATUS = "1.3.6.1.4.1.4779.1.3.5.3.1.3.1.2";

	@Test
	public void switchesAnOutletOffAndOn() throws Exception {
		PowerControl powerControl = new PowerControl();
		powerControl.doOutletStateChange(m_identity, 2, 0);
		// Reads the outlet's status object back from the agent: it must equal the state just
		// passed, 0 after 0 and 1 after 1.
		assertEquals(0, readFromPdu(OUTLET_2_STATUS).toInt());
		powerControl.doOutletStateChange(m_identity, 2, 1);
		assertEquals(1, readFromPdu(OUTLET_2_STATUS).toInt());
	}

	@Test
	public void failsAndUnregistersASwitchWhoseWaitIsInterrupted() {
		Identity unanswered = addPdu(1, new Credentials("not-its-community"), "RPC3");
		// The flag is set before the call, so the wait for a reply that never comes ends at once.
		// The finally block clears it so it cannot reach @After or later tests.
		Thread.currentThread().interrupt();
		try {
			assertThrows(PluginApiActionException.class, () -> new PowerControl().doOutletStateChange(unanswered, 2, 2));
		} finally {
			Thread.interrupted();
		}
		// Zero pending async requests shows that the request was removed from the shared session
		// when the wait failed.
		assertEquals(0, m_activator.getSnmpSessionManager().getSnmpSession().getPendingAsyncRequestCount());
	}

	@Test
	public void rejectsOutletIdsOutsideOneTo99ForPowerAndRename() {
		PowerControl powerControl = new PowerControl();
		MetaData metaData = new MetaData();
		// 0 and 100 are the nearest values on each side of the accepted 1 to 99.
		assertThrows(IllegalArgumentException.class, () -> powerControl.doOutletStateChange(m_identity, 0, 1));
		assertThrows(IllegalArgumentException.class, () -> powerControl.doOutletStateChange(m_identity, 100, 1));
		assertThrows(IllegalArgumentException.class, () -> metaData.setOutletName(m_identity, 0, "x"));
		assertThrows(IllegalArgumentException.class, () -> metaData.setOutletName(m_identity, 100, "x"));
	}
}
