/*
 * Checks what a full Poller poll builds from the walk file: unit details, the first inlet and its
 * first pole, eight outlets with names and switch states, and the first two probes with readings.
 * Other tests cover three cases. One is a cached model descriptor with no probes. Another is the
 * statuses for a missing model, a missing account or proxy index 0. The last is an agent that
 * never answers.
 */
package com.cydavik.polaris.plugins.pdu.baytech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbe;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.Meter;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.Unit;
import com.cydavik.polaris.data.pdudescriptor.types.LineIdentifiers;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.SensorStateType;
import com.cydavik.polaris.plugins.pdu.api.AbstractPduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.data.Constants.PollStatusEnum;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class PollerTest extends PluginTestBase {
	/**
	 * Takes the newest, last, value of a meter's reading list; a meter with no readings makes
	 * get(-1) throw, which fails the test.
	 */
	static double reading(Meter meter) {
		return meter.getReadingValues().get(meter.getReadingValues().size() - 1).getValue();
	}

	@Test
	public void pollsTheUnitInletOutletsAndProbes() {
		Poller poller = new Poller();
		PollResults results = poller.doPoll(m_identity);
		assertEquals(PollStatusEnum.Success, results.getPollStatus());
		PduDescriptor descriptor = results.getPduDescriptor();

		Unit unit = descriptor.getUnit();
		assertEquals("Rack 4 PDU", unit.getName());
		assertEquals("RPC3", unit.getModel());
		assertEquals("F.1.02", unit.getFirmwareRevision());
		assertEquals("facilities@example.com", unit.getContact());
		assertEquals("Lab rack 4", unit.getLocation());
		assertEquals("Baytech RPC3 Remote Power Controller", unit.getDescription());
		assertEquals(OperationalStatusTypes.OK, unit.getOperationalStatus());

		assertEquals(850.0, reading(descriptor.getInlets().getInlet().get(0).getMeters().getActivePowerMeter()), 0.001);
		InletPole pole = descriptor.getInlets().getInlet().get(0).getPoles().getPole().get(0);
		assertEquals(LineIdentifiers.L1, pole.getLine());
		assertEquals(2.5, reading(pole.getMeters().getCurrentMeter()), 0.001);

		List<Outlet> outlets = descriptor.getOutlets().getOutlet();
		assertEquals(8, outlets.size());
		// List position is outlet number minus one: entry 1 is outlet 2 with a CLOSED switch, and
		// entry 2 is outlet 3 with an OPEN one.
		assertEquals("web-02", outlets.get(1).getName());
		assertEquals(SensorStateType.CLOSED, outlets.get(1).getSensors().getSwitchStateSensor().getState());
		assertEquals("spare-03", outlets.get(2).getName());
		assertEquals(SensorStateType.OPEN, outlets.get(2).getSensors().getSwitchStateSensor().getState());

		List<EnvironmentalProbe> probes = descriptor.getEnvironmentalProbes().getEnvironmentalProbe();
		assertEquals("Inlet temperature", probes.get(0).getName());
		assertEquals(23.5, reading(probes.get(0).getMeters().getTemperatureMeter()), 0.001);
		assertEquals("Inlet humidity", probes.get(1).getName());
		assertEquals(41.2, reading(probes.get(1).getMeters().getHumidityMeter()), 0.001);

		// A readings-only poll gives null, which matches Capabilities reporting no support for it.
		assertNull(poller.doReadingsOnlyPoll(m_identity));
	}

	@Test
	public void pollsSensorsThatTheModelDescriptorHasNoProbesFor() {
		String xml = "<pduDescriptor><unit><manufacturer>Baytech</manufacturer><model>RPC3</model></unit>"
				+ "<inlets/><environmentalProbes/></pduDescriptor>";
		// Caches a descriptor for the model name with an empty probe list. The walk still serves
		// sensors, yet none are expected back, so probes appear only where the model descriptor
		// lists them. @Before clears this cache, so it never reaches other tests.
		AbstractPduDescriptorFactory.getInstance().updateStaticPduDescriptorCacheFromStream("RPC3", new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		PollResults results = new Poller().doPoll(m_identity);
		assertEquals(PollStatusEnum.Success, results.getPollStatus());
		assertEquals(0, results.getPduDescriptor().getEnvironmentalProbes().getEnvironmentalProbe().size());
	}

	@Test
	public void failsWithoutModelCredentialsOrProxyIndexAndLosesAnUnansweringPdu() {
		Poller poller = new Poller();
		// Each call adds a new identity at the same address, so only the changed field explains
		// each status: no model, no account, or proxy index 0.
		assertEquals(PollStatusEnum.Failed, poller.doPoll(addPdu(1, COMMUNITY, null)).getPollStatus());
		assertEquals(PollStatusEnum.Failed_NoCredentials, poller.doPoll(addPdu(1, null, "RPC3")).getPollStatus());
		assertEquals(PollStatusEnum.Failed, poller.doPoll(addPdu(0, COMMUNITY, "RPC3")).getPollStatus());

		// Polls the answering agent before the timeout is shortened. The check on its result at
		// the end shows that a later failed poll leaves this earlier descriptor unchanged.
		PollResults answered = poller.doPoll(m_identity);
		// Cuts the timeout from the 1000 set in @Before to 100, so the unanswered poll waits less;
		// @Before sets 1000 again for the next test.
		System.setProperty(SnmpUtils.TIMEOUT_PROPERTY, "100");
		// The agent was started with its default community, so requests under another get no
		// reply. This still counts as Success, with LOSTCOMM on the unit and no outlets.
		PollResults results = poller.doPoll(addPdu(1, new Credentials("not-its-community"), "RPC3"));
		assertEquals(PollStatusEnum.Success, results.getPollStatus());
		assertEquals(OperationalStatusTypes.LOSTCOMM, results.getPduDescriptor().getUnit().getOperationalStatus());
		assertNull(results.getPduDescriptor().getOutlets());
		assertEquals(8, answered.getPduDescriptor().getOutlets().getOutletCount());
	}
}
