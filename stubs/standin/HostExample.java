/*
 * Stand-in for the host's part (the host program is not in this repository): fills the host's
 * records with one PDU, starts the plugin and runs each of its jobs against the PDU, printing what
 * the plugin answers.
 *
 * Run: HostExample [ADDRESS [PORT [COMMUNITY]]], by default 127.0.0.1, the PDU stand-in's default
 * port and public.
 */
package standin;

import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.db.event.EventParam;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbe;
import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.Meter;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.Unit;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.baytech.Activator;
import com.cydavik.polaris.plugins.pdu.baytech.Capabilities;
import com.cydavik.polaris.plugins.pdu.baytech.Discovery;
import com.cydavik.polaris.plugins.pdu.baytech.MetaData;
import com.cydavik.polaris.plugins.pdu.baytech.Poller;
import com.cydavik.polaris.plugins.pdu.baytech.PowerControl;
import com.cydavik.polaris.plugins.pdu.baytech.Trap;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class HostExample {
	private static final OID SYS_OBJECT_ID = new OID("1.3.6.1.2.1.1.2.0");
	private static final OID BAYTECH = new OID("1.3.6.1.4.1.4779");
	private static final OID TRAP_MODULE_INDEX = new OID("1.3.6.1.4.1.4779.3.6.0");
	private static final OID TRAP_OUTLET_INDEX = new OID("1.3.6.1.4.1.4779.3.7.0");

	public static void main(String[] args) throws Exception {
		String ipAddress = args.length > 0 ? args[0] : "127.0.0.1";
		System.setProperty(SnmpUtils.PORT_PROPERTY, args.length > 1 ? args[1] : String.valueOf(BaytechPduAgent.DEFAULT_PORT));
		Credentials credentials = new Credentials(args.length > 2 ? args[2] : BaytechPduAgent.DEFAULT_COMMUNITY);

		Identity identity = AbstractIdentityFactory.getInstance().addIdentity(ipAddress, 1);
		AbstractAccountFactory.getInstance().setCredentials(identity, AccountFactory.AccountType.SNMP, credentials);

		Activator activator = new Activator();
		activator.start(null);
		try {
			String sysObjectId = new SnmpUtils(Activator.getInstance().getSnmpSessionManager().getSnmpSession())
					.getOidValue(ipAddress, credentials, SYS_OBJECT_ID, SYS_OBJECT_ID.size()).toString();
			Discovery discovery = new Discovery();
			DiscoverResults discovered = discovery.discover(identity, sysObjectId);
			System.out.println("Discovery of " + ipAddress + " (sysObjectID " + sysObjectId + ", Baytech: "
					+ discovery.supportsSystemObjectId(sysObjectId) + "): " + discovered.getStatus() + ", model "
					+ discovered.getModelName() + ", status " + discovered.getOperationalStatus());
			AbstractIdentityFactory.getInstance().setModelName(identity, discovered.getModelName());

			Poller poller = new Poller();
			printPoll(poller.doPoll(identity));

			MetaData metaData = new MetaData();
			System.out.println("Rename outlet 1: " + metaData.setOutletName(identity, 1, "app-server-1"));
			System.out.println("Rename sensor 1: " + metaData.setEnvironmentalSensorName(identity, "temperature", 1, "Rack top temperature"));
			metaData.setPduName(identity, "Rack 4 main PDU");
			System.out.println("Rename PDU: done");

			PowerControl powerControl = new PowerControl();
			String[] requests = { "off", "on", "cycle" };
			for (int state = 0; state < requests.length; state++) {
				try {
					powerControl.doOutletStateChange(identity, 2, state);
					System.out.println("Outlet 2 " + requests[state] + ": done");
				} catch (PluginApiActionException e) {
					System.out.println("Outlet 2 " + requests[state] + ": failed, " + e.getMessage());
				}
			}

			Capabilities capabilities = new Capabilities();
			System.out.println("Capabilities: single sign-on " + capabilities.supportsSingleSignOn(identity)
					+ ", firmware upgrades " + capabilities.supportsFirmwareUpgrades(identity)
					+ ", bulk configuration " + capabilities.supportsBulkConfiguration(identity)
					+ ", outlet power control " + capabilities.supportsOutletPowerControl(identity)
					+ ", outlet renaming " + capabilities.supportsOutletRenaming(identity)
					+ ", readings-only poll " + capabilities.supportsReadingsOnlyPoll(identity)
					+ ", data logging " + capabilities.supportsDataLogging(identity)
					+ ", sensor renaming " + capabilities.supportsEnvironmentalSensorRenaming(identity)
					+ ", admin credential check " + capabilities.supportsAdminCredentialCheck(identity)
					+ ", inlet current and voltage " + capabilities.supportsInletLevelCurrentAndVoltage(identity));

			Trap trap = new Trap();
			printEvent("outlet off", trap.trapToEvent(identity, baytechTrap(4, new VariableBinding(TRAP_OUTLET_INDEX, new Integer32(2)))));
			printEvent("over-current", trap.trapToEvent(identity, baytechTrap(17)));

			printPoll(poller.doPoll(identity));
		} finally {
			activator.stop(null);
		}
	}

	/**
	 * @return a Baytech SNMPv1 trap from module 1 with the specific code and further bindings
	 */
	private static PDUv1 baytechTrap(int specificTrap, VariableBinding... varbinds) {
		PDUv1 trap = new PDUv1();
		trap.setType(PDU.V1TRAP);
		trap.setEnterprise(BAYTECH);
		trap.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		trap.setSpecificTrap(specificTrap);
		trap.add(new VariableBinding(TRAP_MODULE_INDEX, new Integer32(1)));
		for (VariableBinding vb : varbinds)
			trap.add(vb);
		return trap;
	}

	private static void printEvent(String what, Event event) {
		if (event == null) {
			System.out.println("Trap " + what + ": no event");
			return;
		}
		StringBuilder params = new StringBuilder();
		for (EventParam param : event.getEventParams())
			params.append(' ').append(param.getParamKey()).append('=').append(param.getParamValue());
		System.out.println("Trap " + what + ": trap OID " + event.getTrapOid() + ", PDU id " + event.getPduId()
				+ ", config id " + event.getEventConfigId() + ", parameters" + params);
	}

	private static void printPoll(PollResults results) {
		System.out.println("Poll: " + results.getPollStatus());
		PduDescriptor descriptor = results.getPduDescriptor();
		if (descriptor == null)
			return;
		Unit unit = descriptor.getUnit();
		System.out.println("  unit: name " + unit.getName() + ", model " + unit.getModel() + ", firmware "
				+ unit.getFirmwareRevision() + ", contact " + unit.getContact() + ", location " + unit.getLocation()
				+ ", description " + unit.getDescription() + ", status " + unit.getOperationalStatus());
		if (descriptor.getInlets() != null) {
			for (Inlet inlet : descriptor.getInlets().getInlet()) {
				if (inlet.getMeters() != null) {
					printMeter("inlet " + inlet.getLabel() + " active power", inlet.getMeters().getActivePowerMeter());
					printMeter("inlet " + inlet.getLabel() + " apparent power", inlet.getMeters().getApparentPowerMeter());
					printMeter("inlet " + inlet.getLabel() + " power factor", inlet.getMeters().getPowerFactorMeter());
					printMeter("inlet " + inlet.getLabel() + " watt-hours", inlet.getMeters().getWattHoursMeter());
				}
				for (InletPole pole : inlet.getPoles().getPole()) {
					if (pole.getMeters() != null)
						printMeter("pole " + pole.getOrdinal() + " (" + pole.getLine() + ") current", pole.getMeters().getCurrentMeter());
				}
			}
		}
		if (descriptor.getOutlets() != null) {
			for (Outlet outlet : descriptor.getOutlets().getOutlet()) {
				System.out.println("  outlet " + outlet.getOrdinal() + " " + outlet.getLabel() + " \"" + outlet.getName() + "\": "
						+ (outlet.getSensors() == null || outlet.getSensors().getSwitchStateSensor() == null ? "no switch"
								: outlet.getSensors().getSwitchStateSensor().getState()));
			}
		}
		if (descriptor.getEnvironmentalProbes() != null) {
			for (EnvironmentalProbe probe : descriptor.getEnvironmentalProbes().getEnvironmentalProbe()) {
				System.out.println("  probe " + probe.getLabel() + " \"" + probe.getName() + "\"");
				printMeter("probe " + probe.getLabel() + " temperature", probe.getMeters().getTemperatureMeter());
				printMeter("probe " + probe.getLabel() + " humidity", probe.getMeters().getHumidityMeter());
			}
		}
	}

	private static void printMeter(String what, Meter meter) {
		if (meter == null)
			return;
		System.out.println("  " + what + ": " + (meter.getReadingValues().isEmpty() ? "no reading"
				: meter.getReadingValues().get(meter.getReadingValues().size() - 1).getValue()));
	}
}
