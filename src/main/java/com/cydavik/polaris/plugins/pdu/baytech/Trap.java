/*
 * Turns Baytech PDU SNMP traps into Polaris Event records, or into null when a trap is to be
 * dropped. trapToEvent checks the PDU type and sends only SNMPv1 traps to convertV1Trap.
 * convertV1Trap builds the shared parts of the event: its creation time, the trap OID and the PDU
 * id, which it finds through a proxy-index lookup. It then picks one decode method by the specific
 * trap code. Each decode method sets the event config id and appends parameters that
 * varBindsToEventParams reads using the static OID-to-parameter map, which all decoders share.
 */
package com.cydavik.polaris.plugins.pdu.baytech;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.db.event.EventConfig;
import com.cydavik.polaris.data.db.event.EventConstants;
import com.cydavik.polaris.data.db.event.EventParam;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.core.IPduTrap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class Trap implements IPduTrap {
	/**
	 * Pushed as a ThreadLogger prefix at the start of trapToEvent and popped in its finally block,
	 * so it tags every log line written during one conversion, including those from the decode
	 * methods.
	 */
	private final static String LOG4J_CATEGORY = "Polaris.Baytech.Plugin";
    
	/* specific trap codes */
	private final static int PDU_OUTLET_ON = 3;
	private final static int PDU_OUTLET_OFF = 4;
	/**
	 * The codes are not contiguous, and each cleared code need not be its alarm code plus one.
	 * Every listed value has exactly one case in convertV1Trap's switch, and any other specific
	 * trap code is discarded there.
	 */
	private final static int PDU_CURRENT_THRESHOLD_VIOLATION = 17;
	private final static int PDU_CURRENT_THRESHOLD_VIOLATION_CLEARED = 18;
	private final static int PDU_CURRENT_UNDER_THRESHOLD_VIOLATION = 36;
	private final static int PDU_CURRENT_UNDER_THRESHOLD_VIOLATION_CLEARED = 37;
	private final static int PDU_VOLTAGE_OVER_THRESHOLD_VIOLATION = 24;
	private final static int PDU_VOLTAGE_OVER_THRESHOLD_VIOLATION_CLEARED = 25;
	private final static int PDU_VOLTAGE_UNDER_THRESHOLD_VIOLATION = 26;
	private final static int PDU_VOLTAGE_UNDER_THRESHOLD_VIOLATION_CLEARED = 27;
	private final static int PDU_CIRCUIT_BREAKER_ALARM = 28;
	/**
	 * Pairs with the circuit-breaker alarm code 28 even though the numbers are not adjacent, so
	 * matching an alarm to its clear by arithmetic on the codes would go wrong here.
	 */
	private final static int PDU_CIRCUIT_BREAKER_ALARM_CLEARED = 35;
	private final static int PDU_SENSOR_TEMP_THRESH_HI_ALARM_TRAP = 39;
	private final static int PDU_SENSOR_TEMP_THRESH_HI_ALARM_CLEARED_TRAP = 40;
	private final static int PDU_SENSOR_TEMP_THRESH_LO_ALARM_TRAP = 41;
	private final static int PDU_SENSOR_TEMP_THRESH_LO_ALARM_CLEARED_TRAP = 42;
	
	/* generic trap var bind OID's */
	private final static OID OID_TRAP_ARGS_INTEGER = new OID(new int[] {1, 3, 6, 1, 4, 1, 4779, 3, 1});
	/**
	 * convertV1Trap matches varbinds against these OIDs with OID.startsWith. A varbind whose OID
	 * carries an instance suffix after one of these prefixes therefore still counts as a match.
	 */
	private final static OID OID_BTA_MODULE_INDEX		= new OID(new int[] { 1, 3, 6, 1, 4, 1, 4779, 3, 6});
	private final static OID OID_BTA_OUTLET_INDEX 		= new OID(new int[] { 1, 3, 6, 1, 4, 1, 4779, 3, 7});
	private final static OID OID_BTA_SENSOR_INDEX		= new OID(new int[] { 1, 3, 6, 1, 4, 1, 4779, 3, 11});
	
	/**
	 * Static map, filled once in the static block and only read afterwards. Every decode method
	 * passes it to varBindsToEventParams, so a key added here becomes a parameter on all decoded
	 * event types.
	 */
	private final static Map<OID, EventConstants.ParamKey>	s_oidToParamMapV1 	= new HashMap<>();
    
    static {
	    // OID_TRAP_ARGS_INTEGER is not in this map, so convertV1Trap reads it only as a fallback
	    // source for the proxy index and it never becomes an event parameter.
	    s_oidToParamMapV1.put(OID_BTA_MODULE_INDEX, EventConstants.ParamKey.proxyIndex);
    	s_oidToParamMapV1.put(OID_BTA_OUTLET_INDEX,	EventConstants.ParamKey.outletLabel);
    	s_oidToParamMapV1.put(OID_BTA_SENSOR_INDEX, EventConstants.ParamKey.externalSensorNumber);
    }
	
	/**
	 * Returns the converted Event, or null when the PDU type is not handled or the trap is
	 * discarded further down. Only V1TRAP reaches convertV1Trap, and whatever that method returns,
	 * null included, is passed straight back to the caller.
	 */
	public Event trapToEvent(Identity identity, PDU snmpPdu) throws PluginApiPersistenceException, 
		PluginApiActionException {
		// Must stay paired with the popPrefix in the finally block, so the prefix stack is
		// restored on every exit, including the early INFORM return and any exception thrown
		// during conversion.
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		Event event = null;
		try {
			if (log.isDebugEnabled())
				log.debug("trapToEvent: converting trap from "
					+ " pdu id "
					+ identity.getPduHandle());
			switch (snmpPdu.getType()) {
				case PDU.TRAP:
					log.info("Received Trap and invoking convertV2Trap");
					break;
				case PDU.V1TRAP:
					log.info("Received Trap and invoking convertV1Trap");
					event = convertV1Trap(identity, snmpPdu);
					break;
				// Returning from inside the try still runs the finally block, so the prefix is
				// popped before null reaches the caller.
				case PDU.INFORM:
					log.info("trapToEvent: SNMPv2c/v3 informs not currently supported, discarding...");
					return null;
				// For an unknown type, event keeps its initial null and the method returns null
				// after the switch.
				default:
					log.info("trapToEvent: Invalid PDU type received (type=" + snmpPdu.getType() + "), discarding.");
			}
		} finally {
			ThreadLogger.popPrefix();
		}
		return event;
	}

	/**
	 * Returns false for every config without looking at it.
	 */
	@Override
	public boolean clearActiveEventsRegardlessOfThresholdTypeAndSeverity(
			EventConfig eventConfig) {
		return false;
	}
	
	/**
	 * Reads the enterprise OID and the specific trap code from the v1 header, finds which PDU the
	 * trap belongs to, and fills in the shared event fields before dispatching on the code.
	 * Decoders change the same Event object and return it, or return null to drop the trap.
	 */
	private Event convertV1Trap(Identity identity, PDU snmpPdu) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		if (log.isDebugEnabled())
			log.debug("convertV1Trap: entering...");
		// trapToEvent only routes PDU.V1TRAP here, and snmp4j builds those as PDUv1. The check
		// guards against a PDU object whose type field disagrees with its class.
		if(!(snmpPdu instanceof PDUv1))
			throw new IllegalArgumentException("Only PDUv1 SNMP PDU's supported.");
		PDUv1 snmpV1Pdu = (PDUv1)snmpPdu;
		OID enterpriseOID = snmpV1Pdu.getEnterprise();
		int genericTrap = snmpV1Pdu.getGenericTrap();
		int specificTrap = snmpV1Pdu.getSpecificTrap();
		if (log.isDebugEnabled())
			log.debug("convertV1Trap: enterprise=" + enterpriseOID
				+ ", generic=" + genericTrap + ", specifc=" + specificTrap);
		String trapOidString =  enterpriseOID.toString() + "." + specificTrap;
		
		log.info("TrapOIDString: " + trapOidString );
		
		// Resolves the sender's IP address from the incoming identity, so that the same address
		// can later be looked up again together with the proxy index from the varbinds.
		IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
		String ipAddress = identityFactory.getIpAddress(identity);
		// The event gets its time, trap OID and PDU id before the switch, so even a trap that ends
		// up discarded for an unknown code has already done the identity lookup.
		Event event = new Event();
		event.setCreatedAt(new Date());
		event.setTrapOid(trapOidString);
		
		// Retrieve proxy index.
		String proxyIdVbStr = null;
		// Scans every varbind rather than stopping at the first match. When several matching
		// varbinds carry non-empty values, the last one in PDU order wins, whichever of the two
		// OIDs it matched.
		for(VariableBinding vb : snmpPdu.toArray()) {
			if(vb.getOid().startsWith(OID_BTA_MODULE_INDEX)) {
				if (vb.getVariable() != null && vb.getVariable().toString().length() > 0)
					proxyIdVbStr = vb.getVariable().toString();
			} else if (vb.getOid().startsWith(OID_TRAP_ARGS_INTEGER)) {
				if (vb.getVariable() != null && vb.getVariable().toString().length() > 0)
					proxyIdVbStr = vb.getVariable().toString();
			}
		}
		
		// Requires at least one matching varbind with a non-empty value. Otherwise proxyIdVbStr is
		// still null and the parse throws. A value that is not a decimal integer throws
		// NumberFormatException.
		int proxyIndex = Integer.parseInt(proxyIdVbStr.trim());
		// Looks up the identity for the pair (sender IP, proxy index). For example, a trap from an
		// address with module index 2 is attributed to whatever identity the factory holds for
		// that address and index 2.
		Identity newIdentity = identityFactory.getIdentity(ipAddress, proxyIndex);
		// When no identity matches that IP and index, the event falls back to the handle of the
		// identity the trap arrived with.
		if(newIdentity==null) {
			event.setPduId(identity.getPduHandle());
		} else {
			event.setPduId(newIdentity.getPduHandle());
		}
		
		event.setSource(1);
		// Each case hands the partly built event to one decoder and takes back its return value. A
		// decoder that returns null makes this method return null too.
		switch (specificTrap) {
	 		case PDU_OUTLET_ON:
	 			event = decodePduOutletOnTrap(event, snmpPdu);
 				break;
	 		case PDU_OUTLET_OFF:
	 			event = decodePduOutletOffTrap(event, snmpPdu);
 				break;
 			case PDU_CURRENT_THRESHOLD_VIOLATION: 
 				event = decodePduCurrentThresholdViolationTrap(event, snmpPdu);
 				break;
 			case PDU_CURRENT_THRESHOLD_VIOLATION_CLEARED:
 				event = decodePduCurrentThresholdViolationClearedTrap(event, snmpPdu);
 				break;
 			case PDU_CURRENT_UNDER_THRESHOLD_VIOLATION: 
 				event = decodePduCurrentUnderThresholdViolationTrap(event, snmpPdu);
 				break;
 			case PDU_CURRENT_UNDER_THRESHOLD_VIOLATION_CLEARED:
 				event = decodePduCurrentUnderThresholdViolationClearedTrap(event, snmpPdu);
 				break;
 			case PDU_VOLTAGE_OVER_THRESHOLD_VIOLATION:
 				event = decodePduVoltageOverThresholdViolationTrap(event, snmpPdu);
 				break;
 			case PDU_VOLTAGE_OVER_THRESHOLD_VIOLATION_CLEARED:
 				event = decodePduVoltageOverThresholdViolationClearedTrap(event, snmpPdu);
 				break;
 			case PDU_VOLTAGE_UNDER_THRESHOLD_VIOLATION: 
 				event = decodePduVoltageUnderThresholdViolationTrap(event, snmpPdu);
 				break;
 			case PDU_VOLTAGE_UNDER_THRESHOLD_VIOLATION_CLEARED:
 				event = decodePduVoltageUnderThresholdViolationClearedTrap(event, snmpPdu);
 				break;
 			case PDU_SENSOR_TEMP_THRESH_HI_ALARM_TRAP: 
 				event = decodePduTempSensorThresholdHighAlarmTrap(event, snmpPdu);
 				break;
 			case PDU_SENSOR_TEMP_THRESH_HI_ALARM_CLEARED_TRAP:
 				event = decodePduTempSensorThresholdHighAlarmClearedTrap(event, snmpPdu);
 				break;
 			case PDU_SENSOR_TEMP_THRESH_LO_ALARM_TRAP: 
 				event = decodePduTempSensorThresholdLowAlarmTrap(event, snmpPdu);
 				break;
 			case PDU_SENSOR_TEMP_THRESH_LO_ALARM_CLEARED_TRAP:
 				event = decodePduTempSensorThresholdLowAlarmClearedTrap(event, snmpPdu);
 				break;
 			case PDU_CIRCUIT_BREAKER_ALARM:
 				event = decodePduCircuitBreakerAlarmTrap(event, snmpPdu);
 				break;
 			case PDU_CIRCUIT_BREAKER_ALARM_CLEARED:
 				event = decodePduCircuitBreakerAlarmClearedTrap(event, snmpPdu);
 				break;
 			/* Add new Traps for Baytech; Create a handler function for new mib as required and add it here */
			default:
				// The event built above is dropped here, and trapToEvent returns null for this
				// trap.
				log.info("Unsupported trap index (" + specificTrap + ") encountered, discarding...");
				return null;
		}
		
		return event;
	}
	
	/* Decode power on trap */
	private Event decodePduOutletOnTrap(Event event, PDU snmpPdu) {
		// Handles outlet-on traps. It first looks for the outlet-index varbind and drops the trap
		// when that index is "0"; otherwise it sets the outlet-power-on config id and attaches the
		// mapped parameters.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if (log.isDebugEnabled())
			log.debug("decodePduOutletOnTrap: processing snmpv" + snmpVersion + " \'outletOn\' trap...");
		if (log.isDebugEnabled())
			log.debug("decodePduOutletOnTrap: iterating over varbinds...");
		// Matched by prefix, and the last non-empty value wins. If no outlet-index varbind is
		// present the value stays null, and the trap is kept, not dropped.
		String outletIndexVbStr = null;
		for(VariableBinding vb : snmpPdu.toArray()) {
			if(vb.getOid().startsWith(OID_BTA_OUTLET_INDEX)) {
				if (vb.getVariable() != null && vb.getVariable().toString().length() > 0)
					outletIndexVbStr = vb.getVariable().toString();
			} 
		}
		// The comparison uses the literal on the left, so a null outletIndexVbStr simply fails the
		// test. Only an exact "0" returns null; a value like " 0" would not match.
		if ("0".equals(outletIndexVbStr)) {
			return null;
    	}
		event.setEventConfigId(EventConstants.Name.outletPowerOn.getConfigId());
		List<EventParam> params = null;
		// snmpVersion is set to 1 a few lines above, so this branch always runs and params is
		// filled before the loop below.
		if (snmpVersion == 1)
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		// Parameters are appended to whatever the event already holds. Each call to this decoder
		// on a fresh event therefore adds at most one parameter per map entry.
		for(EventParam eventParam : params) {
			event.addEventParam(eventParam);
		}
				
		return event;	
	}

	/* Decode power off trap */
	private Event decodePduOutletOffTrap(Event event, PDU snmpPdu) {
		// Same steps as the outlet-on decoder: an outlet index of exactly "0" drops the trap, and
		// any other value, or no outlet varbind at all, produces an outlet-power-off event.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if (log.isDebugEnabled())
			log.debug("decodePduOutletOffTrap: processing snmpv" + snmpVersion + " \'outletOff\' trap...");
		if (log.isDebugEnabled())
			log.debug("decodePduOutletOffTrap: iterating over varbinds...");
		String outletIndexVbStr = null;
		for(VariableBinding vb : snmpPdu.toArray()) {
			if(vb.getOid().startsWith(OID_BTA_OUTLET_INDEX)) {
				if (vb.getVariable() != null && vb.getVariable().toString().length() > 0)
					outletIndexVbStr = vb.getVariable().toString();
			} 
		}
		if ("0".equals(outletIndexVbStr)) {
			return null;
    	}
		// Set only after the "0" check, so a dropped trap never has its config id changed.
		event.setEventConfigId(EventConstants.Name.outletPowerOff.getConfigId());
		List<EventParam> params = null;
		if (snmpVersion == 1)
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		for(EventParam eventParam : params) {
			event.addEventParam(eventParam);
		}
				
		return event;	
	}
	
	//supports over current violation
	private Event decodePduCurrentThresholdViolationTrap(Event event, PDU snmpPdu) {
		// Unlike the outlet decoders there is no index filter, so this method always returns the
		// event, with the inlet over-current critical config id and whichever mapped varbinds are
		// present.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if (log.isDebugEnabled())
			log.debug("decodePduCurrentThresholdViolationTrap: processing snmpv" + snmpVersion + " \'currentThresholdViolation\' trap...");
		if (log.isDebugEnabled())
			log.debug("decodePduCurrentThresholdViolationTrap: iterating over varbinds...");
		event.setEventConfigId(EventConstants.Name.inletOverCurrentCritical.getConfigId());
		List<EventParam> params = null;
		if (snmpVersion == 1)
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		for(EventParam eventParam : params) {
			event.addEventParam(eventParam);
		}
				
		return event;	
	}
	
	//supports over current violation cleared
	private Event decodePduCurrentThresholdViolationClearedTrap(Event event, PDU snmpPdu) {
		// Clear counterpart of code 17. It returns the event with the matching clear config id and
		// the same parameter set as the alarm decoder.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if (log.isDebugEnabled())
			log.debug("decodePduCurrentThresholdViolationClearedTrap: processing snmpv" + snmpVersion + " \'currentThresholdViolationCleared\' trap...");
		if (log.isDebugEnabled())
			log.debug("decodePduCurrentThresholdViolationClearedTrap: iterating over varbinds...");
		event.setEventConfigId(EventConstants.Name.inletOverCurrentCriticalClear.getConfigId());
		List<EventParam> params = null;
		if (snmpVersion == 1)
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		for(EventParam eventParam : params) {
			event.addEventParam(eventParam);
		}
				
		return event;	
	}
	
	//supports under current violation
	private Event decodePduCurrentUnderThresholdViolationTrap(Event event, PDU snmpPdu) {
		// Handles code 36. The event always comes back non-null with the inlet under-current
		// critical config id.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if (log.isDebugEnabled())
			log.debug("decodePduCurrentUnderThresholdViolationTrap: processing snmpv" + snmpVersion + " \'currentUnderThresholdViolation\' trap...");
		if (log.isDebugEnabled())
			log.debug("decodePduCurrentUnderThresholdViolationTrap: iterating over varbinds...");
		event.setEventConfigId(EventConstants.Name.inletUnderCurrentCritical.getConfigId());
		List<EventParam> params = null;
		if (snmpVersion == 1)
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		for(EventParam eventParam : params) {
			event.addEventParam(eventParam);
		}
				
		return event;	
	}
	
	//supports under current violation cleared
	private Event decodePduCurrentUnderThresholdViolationClearedTrap(Event event, PDU snmpPdu) {
		// Clear counterpart of code 36, built the same way as the alarm event apart from the
		// config id.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if (log.isDebugEnabled())
			log.debug("decodePduCurrentUnderThresholdViolationClearedTrap: processing snmpv" + snmpVersion + " \'currentUnderThresholdViolationCleared\' trap...");
		if (log.isDebugEnabled())
			log.debug("decodePduCurrentUnderThresholdViolationClearedTrap: iterating over varbinds...");
		event.setEventConfigId(EventConstants.Name.inletUnderCurrentCriticalClear.getConfigId());
		List<EventParam> params = null;
		if (snmpVersion == 1)
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		for(EventParam eventParam : params) {
			event.addEventParam(eventParam);
		}
				
		return event;	
	}
	
	//supports voltage over threshold violation
		private Event decodePduVoltageOverThresholdViolationTrap(Event event, PDU snmpPdu) {
			// Handles code 24. It sets the inlet over-voltage critical config id and copies the
			// mapped varbinds, with no filtering, so the event is always returned.
			ThreadLogger log = ThreadLogger.getLogger(this.getClass());
			int snmpVersion = 1;
			if (log.isDebugEnabled())
				log.debug("decodePduVoltageOverThresholdViolationTrap: processing snmpv" + snmpVersion + " \'voltageOverThresholdViolation\' trap...");
			if (log.isDebugEnabled())
				log.debug("decodePduVoltageOverThresholdViolationTrap: iterating over varbinds...");
			event.setEventConfigId(EventConstants.Name.inletOverVoltageCritical.getConfigId());
			List<EventParam> params = null;
			if (snmpVersion == 1)
				params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
			for(EventParam eventParam : params) {
				event.addEventParam(eventParam);
			}
					
			return event;	
		}
		//supports voltage over threshold violation cleared
		private Event decodePduVoltageOverThresholdViolationClearedTrap(Event event, PDU snmpPdu) {
			// Clear counterpart of code 24. Only the config id differs from the alarm decoder.
			ThreadLogger log = ThreadLogger.getLogger(this.getClass());
			int snmpVersion = 1;
			if (log.isDebugEnabled())
				log.debug("decodePduVoltageOverThresholdViolationClearedTrap: processing snmpv" + snmpVersion + " \'voltageOverThresholdViolationCleared\' trap...");
			if (log.isDebugEnabled())
				log.debug("decodePduVoltageOverThresholdViolationClearedTrap: iterating over varbinds...");
			event.setEventConfigId(EventConstants.Name.inletOverVoltageCriticalClear.getConfigId());
			List<EventParam> params = null;
			if (snmpVersion == 1)
				params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
			for(EventParam eventParam : params) {
				event.addEventParam(eventParam);
			}
					
			return event;	
		}
    
    //voltage under threshold violation
	private Event  decodePduVoltageUnderThresholdViolationTrap(Event event, PDU snmpPdu) {
		// Handles code 26. It always returns the event, carrying the inlet under-voltage critical
		// config id.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if (log.isDebugEnabled())
			log.debug("decodePduVoltageUnderThresholdViolationTrap: processing snmpv" + snmpVersion + " \'voltageUnderThresholdViolation\' trap...");
		if (log.isDebugEnabled())
			log.debug("decodePduVoltageUnderThresholdViolationTrap: iterating over varbinds...");
		event.setEventConfigId(EventConstants.Name.inletUnderVoltageCritical.getConfigId());
		List<EventParam> params = null;
		if (snmpVersion == 1)
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		for(EventParam eventParam : params) {
			event.addEventParam(eventParam);
		}
				
		return event;	
    }
    
    //voltage under threshold violation cleared
	private Event  decodePduVoltageUnderThresholdViolationClearedTrap(Event event, PDU snmpPdu) {
		// Clear counterpart of code 26, with the matching clear config id and the same parameter
		// extraction.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if (log.isDebugEnabled())
			log.debug("decodePduVoltageUnderThresholdViolationClearedTrap: processing snmpv" + snmpVersion + " \'voltageUnderThresholdViolationCleared\' trap...");
		if (log.isDebugEnabled())
			log.debug("decodePduVoltageUnderThresholdViolationClearedTrap: iterating over varbinds...");
		event.setEventConfigId(EventConstants.Name.inletUnderVoltageCriticalClear.getConfigId());
		List<EventParam> params = null;
		if (snmpVersion == 1)
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		for(EventParam eventParam : params) {
			event.addEventParam(eventParam);
		}
				
		return event;	
    }
    
    //supports circuit breaker trip
	private Event decodePduCircuitBreakerAlarmTrap(Event event, PDU snmpPdu) {
		// Handles code 28. It sets the breaker-tripped config id and always returns the event.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if (log.isDebugEnabled())
			log.debug("decodePduCircuitBreakerAlarmTrap: processing snmpv" + snmpVersion + " \'circuitBreakerAlarm\' trap...");
		if (log.isDebugEnabled())
			log.debug("decodePduCircuitBreakerAlarmTrap: iterating over varbinds...");
		event.setEventConfigId(EventConstants.Name.cbTripped.getConfigId());
		List<EventParam> params = null;
		if (snmpVersion == 1)
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		for(EventParam eventParam : params) {
			event.addEventParam(eventParam);
		}
				
		return event;	
	}
	
	//supports circuit breaker trip cleared
	private Event decodePduCircuitBreakerAlarmClearedTrap(Event event, PDU snmpPdu) {
		// Handles code 35, the clear for code 28. It uses the breaker-tripped clear config id.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if (log.isDebugEnabled())
			log.debug("decodePduCircuitBreakerAlarmClearedTrap: processing snmpv" + snmpVersion + " \'circuitBreakerAlarmCleared\' trap...");
		if (log.isDebugEnabled())
			log.debug("decodePduCircuitBreakerAlarmClearedTrap: iterating over varbinds...");
		event.setEventConfigId(EventConstants.Name.cbTrippedClear.getConfigId());
		List<EventParam> params = null;
		if (snmpVersion == 1)
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		for(EventParam eventParam : params) {
			event.addEventParam(eventParam);
		}
				
		return event;	
	}
	
    //supports temperature sensor high alarm threshold violation
	private Event decodePduTempSensorThresholdHighAlarmTrap(Event event, PDU snmpPdu) {
		// Handles code 39. It sets the environment over-temperature critical config id. The
		// sensor-index varbind, if present, reaches the event through the shared map.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if (log.isDebugEnabled())
			log.debug("decodePduTempSensorThresholdHighAlarmTrap: processing snmpv" + snmpVersion + " \'sensorTempThreshHiAlarm\' trap...");
		if (log.isDebugEnabled())
			log.debug("decodePduTempSensorThresholdHighAlarmTrap: iterating over varbinds...");
		event.setEventConfigId(EventConstants.Name.envOverTemperatureCritical.getConfigId());
		List<EventParam> params = null;
		if (snmpVersion == 1)
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		for(EventParam eventParam : params) {
			event.addEventParam(eventParam);
		}
				
		return event;	
	}
	
	//supports temperature sensor high alarm threshold violation cleared
	private Event decodePduTempSensorThresholdHighAlarmClearedTrap(Event event, PDU snmpPdu) {
		// Clear counterpart of code 39, received as code 40, with the matching clear config id.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if (log.isDebugEnabled())
			log.debug("decodePduTempSensorThresholdHighAlarmClearedTrap: processing snmpv" + snmpVersion + " \'sensorTempThreshHiAlarmCleared\' trap...");
		if (log.isDebugEnabled())
			log.debug("decodePduTempSensorThresholdHighAlarmClearedTrap: iterating over varbinds...");
		event.setEventConfigId(EventConstants.Name.envOverTemperatureCriticalClear.getConfigId());
		List<EventParam> params = null;
		if (snmpVersion == 1)
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		for(EventParam eventParam : params) {
			event.addEventParam(eventParam);
		}
				
		return event;	
	}
	
    //supports temperature sensor low alarm threshold violation
	private Event decodePduTempSensorThresholdLowAlarmTrap(Event event, PDU snmpPdu) {
		// Handles code 41. It sets the environment under-temperature critical config id and always
		// returns the event.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if (log.isDebugEnabled())
			log.debug("decodePduTempSensorThresholdLowAlarmTrap: processing snmpv" + snmpVersion + " \'sensorTempThreshLoAlarm\' trap...");
		if (log.isDebugEnabled())
			log.debug("decodePduTempSensorThresholdLowAlarmTrap: iterating over varbinds...");
		event.setEventConfigId(EventConstants.Name.envUnderTemperatureCritical.getConfigId());
		List<EventParam> params = null;
		if (snmpVersion == 1)
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		for(EventParam eventParam : params) {
			event.addEventParam(eventParam);
		}
				
		return event;	
	}
	
	//supports temperature sensor low alarm threshold violation cleared
	private Event decodePduTempSensorThresholdLowAlarmClearedTrap(Event event, PDU snmpPdu) {
		// Clear counterpart of code 41, received as code 42. It is the last case handled by the
		// dispatch switch.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if (log.isDebugEnabled())
			log.debug("decodePduTempSensorThresholdLowAlarmClearedTrap: processing snmpv" + snmpVersion + " \'sensorTempThreshLoAlarmCleared\' trap...");
		if (log.isDebugEnabled())
			log.debug("decodePduTempSensorThresholdLowAlarmClearedTrap: iterating over varbinds...");
		event.setEventConfigId(EventConstants.Name.envUnderTemperatureCriticalClear.getConfigId());
		List<EventParam> params = null;
		if (snmpVersion == 1)
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		for(EventParam eventParam : params) {
			event.addEventParam(eventParam);
		}
				
		return event;	
	}
	
	/*
	 * Utility routines to decode trap varbinds.
	 */
	private static List<EventParam>   varBindsToEventParams(VariableBinding[] varbinds, Map<OID, EventConstants.ParamKey> oidToParamMap) {
		List<EventParam> params = new ArrayList<EventParam>();
		// The map is a HashMap, so the key order, and with it the order of the returned
		// parameters, is not fixed. Callers should not depend on the position of a parameter in
		// the list.
		for(OID oid : oidToParamMap.keySet()) {
			Variable variable = SnmpUtils.getVariableFromArray(varbinds, oid);
		
			// A variable that is missing or prints as an empty string yields no parameter, so the
			// event simply lacks that key rather than holding a blank value.
			if(variable!=null && variable.toString().length() > 0) {
				EventParam param = new EventParam();
				// The parameter key is the enum constant's string form. With the enum's default
				// toString, proxyIndex is stored as "proxyIndex" and the value is the variable's
				// own string form.
				param.setParamKey(oidToParamMap.get(oid).toString());
				param.setParamValue(variable.toString());
				params.add(param);
			}
		}
		return params;
	}

}
