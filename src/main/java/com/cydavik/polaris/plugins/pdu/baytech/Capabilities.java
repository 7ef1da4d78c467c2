/*
 * Answers capability questions about a PDU identity for the plugin core. Most features are
 * reported with fixed results. Two answers are worked out per device: outlet power control is
 * decided from the stored model name against a fixed model list, and environmental sensor renaming
 * is decided by a live SNMP get against the sensor name column using the device's stored
 * credentials. The SNMP session comes from the activator's session manager at construction, so the
 * plugin must be activated before a Capabilities object is built. Each worked-out check pushes the
 * plugin log prefix and pops it in a finally block.
 */
package com.cydavik.polaris.plugins.pdu.baytech;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpResultOutOfScopeException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.core.IPduCapabilities;

import java.util.ArrayList;
import java.util.List;

import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

public class Capabilities implements IPduCapabilities {
	
	// Baytech environmental sensor name column
	static final OID SBTA_MODULES_ENVIRONMENTAL_NAME = new OID(
			new int[] { 1, 3, 6, 1, 4, 1, 4779, 1, 6, 1, 1, 4 });
	
	private static final String LOG4J_CATEGORY = "Polaris.Baytech.Plugin";

	/**
	 * Model names reported as having outlet power control; they are only read through the list
	 * built in the static initializer below.
	 */
	private static String MODEL_NAME_RPC3 = "RPC3";
	private static String MODEL_NAME_RPC5 = "RPC5";
	private static String MODEL_NAME_RPC9 = "RPC9";
	private static String MODEL_NAME_RPC11 = "RPC11";
	private static String MODEL_NAME_RPC15 = "RPC15";
	private static String MODEL_NAME_RPC17 = "RPC17";
	private static String MODEL_NAME_RPC35 = "RPC35";
	private static String MODEL_NAME_RPC41 = "RPC41";
	private static String MODEL_NAME_MRP11 = "MRP11";
	private static String MODEL_NAME_MRP16 = "MRP16";
	
	
	/**
	 * Filled once by a static initializer, and only read after that.
	 */
	private static final List<String> s_modelsWhichSupportOutletPowerControl = new ArrayList<String>();

	static {
		// supportsOutletPowerControl matches with List.contains, so the stored model name must
		// equal one of these strings exactly, case and spacing included; "rpc3" or "RPC3 " would
		// not match.
		s_modelsWhichSupportOutletPowerControl.add(MODEL_NAME_RPC3);
		s_modelsWhichSupportOutletPowerControl.add(MODEL_NAME_RPC5);
		s_modelsWhichSupportOutletPowerControl.add(MODEL_NAME_RPC9);
		s_modelsWhichSupportOutletPowerControl.add(MODEL_NAME_RPC11);
		s_modelsWhichSupportOutletPowerControl.add(MODEL_NAME_RPC15);
		s_modelsWhichSupportOutletPowerControl.add(MODEL_NAME_RPC17);
		s_modelsWhichSupportOutletPowerControl.add(MODEL_NAME_RPC35);
		s_modelsWhichSupportOutletPowerControl.add(MODEL_NAME_RPC41);
		s_modelsWhichSupportOutletPowerControl.add(MODEL_NAME_MRP11);
		s_modelsWhichSupportOutletPowerControl.add(MODEL_NAME_MRP16);
	}
	
	
	/**
	 * Session and helper are both set once in the constructor and are used only by the sensor-name
	 * probe.
	 */
	private Snmp m_snmpSession = null;
	private SnmpUtils m_snmpUtils = null;

	public Capabilities() {
		// Relies on Activator.getInstance() already returning the started plugin, since the
		// session is read from its session manager.
		m_snmpSession = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
		m_snmpUtils = new SnmpUtils(m_snmpSession);
	}

	@Override
	public boolean supportsSingleSignOn(Identity root) {
		return false;
	}

	@Override
	public boolean supportsFirmwareUpgrades(Identity root) {
		return false;
	}

	@Override
	public boolean supportsBulkConfiguration(Identity root) {
		return false;
	}

	@Override
	public boolean supportsOutletPowerControl(Identity root) {

		ThreadLogger.pushPrefix(Capabilities.LOG4J_CATEGORY);
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		// Starts as true, so a missing model name is only logged and still reports support; only a
		// known model outside the list turns it to false. Example: null gives true, "RPC3" gives
		// true, "RPC20" gives false.
		boolean ret = true;
		try {
			IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();

			String ipAddress = identityFactory.getIpAddress(root);
			String model = identityFactory.getModelName(root);
			if ( model == null ) {
				log.error("Failed to retrieve model name for PDU at {0}", new Object[] { ipAddress } );
			}
			else if ( ! s_modelsWhichSupportOutletPowerControl.contains(model) ) {
				if ( log.isDebugEnabled() ) {
					log.debug("supportsOutletPowerControl: model {0} does NOT support outlet power control.", new Object[] { model } );
				}
				ret = false;
			}
		}
		finally {
			ThreadLogger.popPrefix();
		}
		return ret;
	}

	@Override
	public boolean supportsOutletRenaming(Identity root) {
		// Outlet renaming is reported as supported for every device without contacting it.
		return true;
	}

	@Override
	public boolean supportsReadingsOnlyPoll(Identity root) {
		return false;
	}

	@Override
	public boolean supportsDataLogging(Identity root) {
		return false;
	}

	@Override
	public boolean supportsEnvironmentalSensorRenaming(Identity root) throws PluginApiPersistenceException {
		ThreadLogger.pushPrefix(Capabilities.LOG4J_CATEGORY);
		ThreadLogger log = ThreadLogger.getLogger(Capabilities.class);
		try {
			IdentityFactory idFactory = AbstractIdentityFactory.getInstance();
			String ipAddress = idFactory.getIpAddress(root);

			if (log.isTraceEnabled()) {
				log.trace("preparing to contract device {0} to determine if it support environmental sensor renaming", new Object[] { ipAddress } );
			}
			AccountFactory actFactory = AbstractAccountFactory.getInstance();
			// SNMPv3 credentials are preferred and the plain SNMP account is tried only when none
			// are stored; with neither, the method returns false without sending any request.
			Credentials credentials = actFactory.getCredentials(AccountFactory.AccountType.SNMPV3, root);
			if ( credentials == null ) {
				credentials = actFactory.getCredentials(AccountFactory.AccountType.SNMP, root);
				if ( credentials == null ) {
					log.error("Failed to get the SNMPv3/SNMP credentials for {0}, unable to determine its support for environmental sensor renaming", new Object[] { ipAddress } );
					// Returning here still runs the outer finally, so the log prefix is popped.
					return false;
				}
			}
			try {
				if ( log.isTraceEnabled() ) {
					log.trace("Sending SNMP get request for OID({0}) to agent({1})", new Object[] { SBTA_MODULES_ENVIRONMENTAL_NAME, ipAddress });
				}
				// The single get targets the sensor name column OID itself, and any non-null value
				// is taken as proof that the device exposes sensor names.
				Variable var = m_snmpUtils.getOidValue(ipAddress, credentials, SBTA_MODULES_ENVIRONMENTAL_NAME, SBTA_MODULES_ENVIRONMENTAL_NAME.size(), false, true);
				if( var == null ) {
					return false;
				}

				if( log.isDebugEnabled() ) {
					log.debug("APC system {0} supports environmental sensor renaming", new Object[] { ipAddress });
				}
				return true;
			}
			catch (SnmpResultOutOfScopeException ex) {
				// assume we are being told that sensorNameOid is not supported
				if ( log.isTraceEnabled() ) {
					// An out-of-scope reply falls through to the final false, so it is treated the
					// same as a device without the column.
					log.trace("Agent {0} reports that the requested OID({1}) was out of scope; sensor renaming not supported by the agent", new Object[] { ipAddress, SBTA_MODULES_ENVIRONMENTAL_NAME } );
				}
			}
			catch (SnmpProtocolException ex) {
				// A protocol failure is only logged as a warning and the answer becomes false
				// rather than an exception, so callers see the same result as for an unsupported
				// device.
				log.warn("Unable to verify support for environmental sensor renaming on {0} due to error: {1}",
						new Object[] { ipAddress, ex.getMessage() } );
			}
		}
		finally {
			ThreadLogger.popPrefix();
		}

		return false;
	}

	@Override
	public boolean supportsAdminCredentialCheck(Identity root) throws PluginApiPersistenceException {
		return false;
	}

	@Override
	public boolean supportsInletLevelCurrentAndVoltage(Identity root) throws PluginApiPersistenceException {
		return false;
	}

}
