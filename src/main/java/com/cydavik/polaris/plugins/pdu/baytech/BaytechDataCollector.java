/*
 * Reads identity, power and outlet data from a networked power distribution unit over SNMP, and
 * writes outlet states and names back to it. The read methods hand a set of column OIDs to
 * SnmpUtils helpers together with the static binding-to-name map, and return string maps keyed by
 * the KEY_ constants. getOutlets first calls getOutletCount to bound a table walk, then turns each
 * returned row into an Outlet with a switch-state sensor. setOutletState sends an asynchronous SET
 * and blocks on a per-call monitor until the listener records the outcome in shared instance
 * fields. setOutletName sets a value, pauses, then reads it back to confirm it. Every request goes
 * through the one SNMP session taken from the plugin Activator at construction.
 */
package com.cydavik.polaris.plugins.pdu.baytech;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.OutletSensors;
import com.cydavik.polaris.data.pdudescriptor.Outlets;
import com.cydavik.polaris.data.pdudescriptor.PossibleStates;
import com.cydavik.polaris.data.pdudescriptor.SwitchStateSensor;
import com.cydavik.polaris.data.pdudescriptor.types.SensorStateType;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpApiConstants;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpErrorUtils;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * This class collects the data from the Baytech
 *
 */
class BaytechDataCollector {

    /*
     * Timeout in ms used for an outlet cycle request
     */
    static final int DEFAULT_CYCLE_TIMEOUT = 10000;

    /*
     * Definitions of scalar data we will fill up the table with
     */
    final static String KEY_BAYTECH_PRODUCT_MODEL =             "productModel";
    final static String KEY_BAYTECH_FIRMWARE_VERSION =          "firmwareVersion";

    /*
     * Unit level power data keys
     */
    final static String KEY_UNIT_CURRENT =          "pmPowerMgmtPDUTableUnitCurrentValue";
    /**
     * Each key is the name that s_varbindToNameMapping gives its binding, so callers look up
     * collected values in the returned maps under these strings.
     */
    final static String KEY_UNIT_NAME =             "pmPowerMgmtPDUName";
    final static String KEY_UNIT_POWER =            "pmPowerMgmtPDUTableUnitPowerValue";
    final static String KEY_UNIT_VOLTAGE =          "pmPowerMgmtPDUTableVoltage1Value";
    final static String KEY_UNIT_KWH =              "pmPowerMgmtPDUTableUnitKWHValue";

    /*
     * Receptacle data
     */
    final static String KEY_ACTIVE_POWER =          "rPDUIdentDevicePowerWatts";
    final static String KEY_APPARENT_POWER =        "rPDUIdentDevicePowerVA";
    final static String KEY_POWER_FACTOR =          "rPDUIdentDevicePowerFactor";
    final static String KEY_PHASE_CURRENT =         "sBTAModulesRPCCircuitsCurrent";

    /*
     * Outlet data portion of Table Values
     */
    final static String KEY_OUTLET_CONTROL_INDEX =              "OutletControlIndex";
    final static String KEY_OUTLET_CONTROL_NAME =               "OutletControlName";
    final static String KEY_OUTLET_CONTROL_STATUS =             "OutletControlStatus";
    final static String KEY_OUTLET_CONTROL_STATE =     "OutletControlState";
    /**
     * getOutlets treats a missing value under this key as a failed count and returns null instead
     * of walking the table.
     */
    final static String KEY_NUM_OUTLETS =           "NumOutlets";

    /**
     * These bindings serve as column prototypes. Each method builds a new OID object from one and
     * appends port, row or phase indices to that object, never to the shared binding's OID.
     */
    private final static VariableBinding VB_BAYTECH_PRODUCT_MODEL = new VariableBinding(new OID(new int[] { 1, 3, 6, 1, 4, 1, 4779, 1, 3, 5, 2, 1, 24 }));
    private final static VariableBinding VB_BAYTECH_FIRMWARE_VERSION = new VariableBinding(new OID(new int[] { 1, 3, 6, 1, 4, 1, 4779, 1, 3, 5, 2, 1, 3 }));
    private final static VariableBinding VB_BAYTECH_UNIT_POWER = new VariableBinding(new OID(new int[] { 1, 3, 6, 1, 4, 1, 4779, 1, 3, 5, 2, 1, 7 }));
    private final static VariableBinding VB_BAYTECH_UNIT_CURRENT = new VariableBinding(new OID(new int[] { 1, 3, 6, 1, 4, 1, 4779, 1, 3, 5, 2, 1, 4 }));
    private final static VariableBinding VB_BAYTECH_UNIT_VOLTAGE = new VariableBinding(new OID(new int[] { 1, 3, 6, 1, 4, 1, 4779, 1, 3, 5, 2, 1, 6 }));
    private final static VariableBinding VB_BAYTECH_UNIT_KWH = new VariableBinding(new OID(new int[] { 1, 3, 6, 1, 4, 1, 4779, 1, 3, 5, 2, 1, 25 }));
    /**
     * getLineData appends the proxy index and then a phase number from 1 to 3 to this column to
     * address one phase current.
     */
    private final static VariableBinding VB_PHASE_CURRENT = new VariableBinding(new OID(new int[] { 1, 3, 6, 1, 4, 1, 4779, 1, 3, 5, 9, 1, 4 }));
    /**
     * getOutlets walks these three outlet columns together and sorts returned bindings back into
     * index, name and status by prefix match against them.
     */
    private final static VariableBinding VB_OUTLET_CONTROL_INDEX = new VariableBinding(new OID(new int[] { 1, 3, 6, 1, 4, 1, 4779, 1, 3, 5, 3, 1, 2 }));
    private final static VariableBinding VB_OUTLET_CONTROL_NAME = new VariableBinding(new OID(new int[] { 1, 3, 6, 1, 4, 1, 4779, 1, 3, 5, 3, 1, 4 }));
    /**
     * The status column is read by getOutletState and getOutlets and written by setOutletState.
     * For port 1 and outlet 4, the SET targets this column followed by .1.4.
     */
    private final static VariableBinding VB_OUTLET_CONTROL_STATUS = new VariableBinding(new OID(new int[] { 1, 3, 6, 1, 4, 1, 4779, 1, 3, 5, 3, 1, 3 }));
    /**
     * The outlet count read from this column sets the inclusive upper bound of the outlet table
     * walk in getOutlets.
     */
    private final static VariableBinding VB_NUM_OUTLETS = new VariableBinding(new OID(new int[] { 1, 3, 6, 1, 4, 1, 4779, 1, 3, 5, 2, 1, 15 }));

    /*
     * Product name; a table OID in the same tree as the unit data, so it is read
     * as a table column together with the other unit values.
     */
    final static VariableBinding VB_BAYTECH_PRODUCT_NAME = new VariableBinding(new OID(new int[] { 1, 3, 6, 1, 4, 1, 4779, 1, 3, 5, 2, 1, 2 }));

    /*
     * Possible outlet states
     */
    final static int OUTLET_STATE_UNKNOWN =                 6;
    /**
     * A status read as 1 is reported as a CLOSED switch and 0 as OPEN. OUTLET_STATE_UNKNOWN (6)
     * doubles as the starting value when no status binding arrives, so a device reporting 6 gets
     * no switch sensor either.
     */
    final static int OUTLET_STATE_IMMEDIATE_ON =            1;
    final static int OUTLET_STATE_IMMEDIATE_OFF =           0;

    /*
     * Possible request states
     */
    final static int REQ_OUTLET_ON =                        1;
    /**
     * The requested state is written unchanged as an Integer32. For 0 or 1 the write timeout from
     * setTargetTimeoutAndRetries is kept. Any other value, including REQ_OUTLET_CYCLE, replaces it
     * with DEFAULT_CYCLE_TIMEOUT.
     */
    final static int REQ_OUTLET_OFF =                       0;
    /*
     * Our desired state is to cycle the outlet
     */
    final static int REQ_OUTLET_CYCLE =                     2;

    /*
     * Private data
     */
    private static Map<VariableBinding, String> s_varbindToNameMapping = new HashMap<VariableBinding, String>();
    // The following members are used by the SNMP SET PDU processing
    private String m_errorMessage = null;
    /**
     * m_errorMessage and this flag are instance state shared between setOutletState and its
     * listener callback; setOutletState is synchronized so two concurrent sets on one instance
     * cannot overwrite each other's outcome.
     */
    private boolean m_responseReceived = false; // set to true when onResponse() is invoked
    private SnmpUtils m_snmpUtils = null;
    /**
     * getLineData and getOutlets check this session for null and return null rather than send
     * requests.
     */
    private Snmp m_snmp = null;

    /**
     * Maps the variable bindings to the keys of the collected values.
     */
    static {
        // The same map is passed to every collect call, so one table translates both scalar and
        // row results; the standard system bindings are stored under their MIB-II object names.
        s_varbindToNameMapping.put(SnmpApiConstants.VB_SYSOBJECTID, "sysobjectID");
        s_varbindToNameMapping.put(SnmpApiConstants.VB_SYSNAME, "sysName");
        s_varbindToNameMapping.put(SnmpApiConstants.VB_SYSDESC, "sysDescr");
        s_varbindToNameMapping.put(SnmpApiConstants.VB_SYSCONTACT, "sysContact");
        s_varbindToNameMapping.put(SnmpApiConstants.VB_SYSLOCATION, "sysLocation");

        s_varbindToNameMapping.put(VB_BAYTECH_PRODUCT_NAME, KEY_UNIT_NAME);
        s_varbindToNameMapping.put(VB_BAYTECH_PRODUCT_MODEL, KEY_BAYTECH_PRODUCT_MODEL);
        s_varbindToNameMapping.put(VB_BAYTECH_FIRMWARE_VERSION, KEY_BAYTECH_FIRMWARE_VERSION);
        s_varbindToNameMapping.put(VB_BAYTECH_UNIT_POWER, KEY_UNIT_POWER);
        s_varbindToNameMapping.put(VB_BAYTECH_UNIT_CURRENT, KEY_UNIT_CURRENT);
        s_varbindToNameMapping.put(VB_BAYTECH_UNIT_VOLTAGE, KEY_UNIT_VOLTAGE);
        s_varbindToNameMapping.put(VB_BAYTECH_UNIT_KWH, KEY_UNIT_KWH);


        // Mapping the outlet columns lets single-row reads such as getOutletState and
        // getOutletCount return their value under a KEY_ name.
        s_varbindToNameMapping.put(VB_OUTLET_CONTROL_INDEX, KEY_OUTLET_CONTROL_INDEX);
        s_varbindToNameMapping.put(VB_OUTLET_CONTROL_NAME, KEY_OUTLET_CONTROL_NAME);
        s_varbindToNameMapping.put(VB_OUTLET_CONTROL_STATUS, KEY_OUTLET_CONTROL_STATUS);

        s_varbindToNameMapping.put(VB_NUM_OUTLETS, KEY_NUM_OUTLETS);
        s_varbindToNameMapping.put(VB_PHASE_CURRENT, KEY_PHASE_CURRENT);
    }

    /**
     * constructor.
     * Uses the plugin's shared SNMP session.
     */
    public BaytechDataCollector() {
        // The shared session and the SnmpUtils wrapped around it are held for the collector's
        // lifetime; every request method uses one or both.
        m_snmp = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
        m_snmpUtils = new SnmpUtils(m_snmp);

    }

    /**
     * Builds discovery data in two requests: the system object ID, then the product model from the
     * row selected by port. Both land in one map for the caller.
     */
    Map<String, String> getDiscoveryInfo(String ipAddress, Credentials credentials, int port) {
        VariableBinding[] varbinds = { SnmpApiConstants.VB_SYSOBJECTID };
        Map<String, String> values = null;
        try {
            // GETNEXT on the sysObjectID binding asks the agent for the next object after it, as
            // with the system scalars in collectSystemLevelInfo.
            values = m_snmpUtils.collectScalarData(ipAddress, credentials, varbinds, s_varbindToNameMapping, PDU.GETNEXT);
        } catch (SnmpProtocolException e) {
            // On a protocol failure an empty map replaces the result, so the row query below still
            // runs and the caller gets only the product model, if any.
            values = new HashMap<String, String>();
        }

        // The map from the scalar request is handed on here, so the product model is looked up
        // under the same map the caller receives.
        OID targetPDUProductModel = new OID(VB_BAYTECH_PRODUCT_MODEL.getOid());
        OID[] columnOids = { targetPDUProductModel };
        m_snmpUtils.collectTabularDataSpecificRow(ipAddress, credentials, columnOids, port, s_varbindToNameMapping, values);

        return values;
    }

    int getOutletState(String ipAddress, Credentials credentials, int port, int outletID) {
        Map<String, String> values = new HashMap<String, String>();

        OID targetPDUOutletStatus = new OID(VB_OUTLET_CONTROL_STATUS.getOid());
        // The port is appended to the column OID and outletID is passed as the row, so the lookup
        // addresses column.port with outletID as the row argument.
        targetPDUOutletStatus.append(port);

        OID[] columnOids = { targetPDUOutletStatus };
        m_snmpUtils.collectTabularDataSpecificRow(ipAddress, credentials, columnOids, outletID, s_varbindToNameMapping, values);

        // If no status was stored under the key, parseInt receives null and throws
        // NumberFormatException to the caller.
        return Integer.parseInt(values.get(KEY_OUTLET_CONTROL_STATUS));
    }

    /**
     * Reads the outlet-count column for the row given by port into a fresh map; getOutlets relies
     * on the KEY_NUM_OUTLETS entry being absent when the read fails.
     */
    Map<String, String> getOutletCount(String ipAddress, Credentials credentials, int port) {

        Map<String, String> values = new HashMap<String, String>();

        OID targetPDUNumOutlets = new OID(VB_NUM_OUTLETS.getOid());

        OID[] columnOids = { targetPDUNumOutlets };
        m_snmpUtils.collectTabularDataSpecificRow(ipAddress, credentials, columnOids, port, s_varbindToNameMapping, values);

        return values;
    }
    
    /**
     * Combines the four system scalars with seven unit-level columns read from the row selected by
     * port, in one returned map.
     */
    Map<String, String> collectSystemLevelInfo(String ipAddress, Credentials credentials, int port) {
        VariableBinding[] varbinds = { SnmpApiConstants.VB_SYSDESC, SnmpApiConstants.VB_SYSNAME, SnmpApiConstants.VB_SYSCONTACT, SnmpApiConstants.VB_SYSLOCATION };
        Map<String, String> values = null;
        try {
            // A failed scalar request leaves an empty map rather than null, so the unit-level
            // columns are still collected.
            values = m_snmpUtils.collectScalarData(ipAddress, credentials, varbinds, s_varbindToNameMapping, PDU.GETNEXT);
        } catch (SnmpProtocolException e) {
            values = new HashMap<String, String>();
        }
        

        OID targetPDUProductModel = new OID(VB_BAYTECH_PRODUCT_MODEL.getOid());
        OID targetPDUProductName = new OID(VB_BAYTECH_PRODUCT_NAME.getOid());
        OID targetPDUFirmwareVersion = new OID(VB_BAYTECH_FIRMWARE_VERSION.getOid());
        OID targetPDUUnitPower = new OID(VB_BAYTECH_UNIT_POWER.getOid());
        OID targetPDUUnitVoltage = new OID(VB_BAYTECH_UNIT_VOLTAGE.getOid());
        OID targetPDUUnitCurrent = new OID(VB_BAYTECH_UNIT_CURRENT.getOid());
        OID targetPDUUnitKWH = new OID(VB_BAYTECH_UNIT_KWH.getOid());

        // All seven columns go in one row request; each result lands under the key that
        // s_varbindToNameMapping gives its binding.
        OID[] columnOids = { targetPDUProductModel, targetPDUProductName, targetPDUFirmwareVersion, targetPDUUnitPower, targetPDUUnitCurrent, targetPDUUnitVoltage, targetPDUUnitKWH };
        m_snmpUtils.collectTabularDataSpecificRow(ipAddress, credentials, columnOids, port, s_varbindToNameMapping, values);

        return values;
    }

     /**
      * Reads per-phase current for the unit at proxyIndex. Each phase is fetched on its own, so
      * one failed read leaves only that phase unset in the returned InletData.
      */
     InletData getLineData(String ipAddress, Credentials credentials, int proxyIndex) {
         ThreadLogger log = ThreadLogger.getLogger(this.getClass());
         // Without a session no request can be made, so null is returned instead of an empty
         // InletData.
         if (m_snmp == null) {
            log.fatal("SNMP session not available");
            return null;
        }

        if (log.isDebugEnabled()) {
            log.debug("getLineData: collecting line info for " + ipAddress + " and proxyIndex " + proxyIndex);
        }

        // construct a target from the credentials
        Target target = SnmpUtils.credentialsToTarget(m_snmp, credentials, ipAddress);
        SnmpUtils.setTargetTimeoutAndRetries(target, SnmpApiConstants.RequestType.SNMP_READ);

        InletData inletData = new InletData();

        // Read out the current from L1, L2 and L3 separately.
        OID targetPDUCurrentPhase1 = new OID(VB_PHASE_CURRENT.getOid());
        // Phase OIDs take the form column.proxyIndex.phase; for proxyIndex 2, phase 3 reads the
        // column followed by .2.3.
        targetPDUCurrentPhase1.append(proxyIndex);
        targetPDUCurrentPhase1.append(1);

        OID targetPDUCurrentPhase2 = new OID(VB_PHASE_CURRENT.getOid());
        targetPDUCurrentPhase2.append(proxyIndex);
        targetPDUCurrentPhase2.append(2);

        OID targetPDUCurrentPhase3 = new OID(VB_PHASE_CURRENT.getOid());
        targetPDUCurrentPhase3.append(proxyIndex);
        targetPDUCurrentPhase3.append(3);

        Variable currentPhase1 = null;
        Variable currentPhase2 = null;
        Variable currentPhase3 = null;

        try {
            // The full length of the OID is passed as the size argument, as setOutletName also
            // does for its read-back.
            currentPhase1 = m_snmpUtils.getOidValue(ipAddress, credentials, targetPDUCurrentPhase1, targetPDUCurrentPhase1.size());
        } catch (SnmpProtocolException e) {
            if (log.isDebugEnabled()) {
                log.debug("getLineData: SnmpProtocolException while getting value for OID " + targetPDUCurrentPhase1 + ". Reason: " + e.getMessage());
            }
        }

        try {
            currentPhase2 = m_snmpUtils.getOidValue(ipAddress, credentials, targetPDUCurrentPhase2, targetPDUCurrentPhase2.size());
        } catch (SnmpProtocolException e) {
            if (log.isDebugEnabled()) {
                log.debug("getLineData: SnmpProtocolException while getting value for OID " + targetPDUCurrentPhase2 + ". Reason: " + e.getMessage());
            }
        }

        try {
            currentPhase3 = m_snmpUtils.getOidValue(ipAddress, credentials, targetPDUCurrentPhase3, targetPDUCurrentPhase3.size());
        } catch (SnmpProtocolException e) {
            if (log.isDebugEnabled()) {
                log.debug("getLineData: SnmpProtocolException while getting value for OID " + targetPDUCurrentPhase3 + ". Reason: " + e.getMessage());
            }
        }


        // A phase whose read threw or returned nothing stays null and is skipped, leaving that
        // line current unset.
        if(currentPhase1 != null) {
            inletData.setLineCurrent(1, currentPhase1.toInt() );
        }
        if(currentPhase2 != null) {
            inletData.setLineCurrent(2, currentPhase2.toInt() );
        }
        if(currentPhase3 != null) {
            inletData.setLineCurrent(3, currentPhase3.toInt() );
        }

        // The result is never null once a session exists, even when all three reads failed.
        return inletData;
    }

    /**
     * Collects the outlets of the given port.
     *
     * @param ipAddress address of the PDU
     * @param credentials SNMP credentials
     * @param port port index of the outlet table
     * @return the outlets, or null if no session or outlet count is available
     */
    Outlets getOutlets(String ipAddress, Credentials credentials, int port) {
        // Returns null when there is no session or the outlet count cannot be read. Otherwise it
        // returns an Outlets object that may be empty when the walk yields no usable rows.
        ThreadLogger log = ThreadLogger.getLogger(this.getClass());
        if (m_snmp == null) {
            log.fatal("SNMP session not available!!!");
            return null;
        }

        if (log.isDebugEnabled()) {
            log.debug("getOutlets: collecting outlet info for " + ipAddress);
        }

        Outlets outlets = new Outlets();

        // use this OID to construct a target that we'll use for a table retrieval operation
        Target target = SnmpUtils.credentialsToTarget(m_snmp, credentials, ipAddress);
        SnmpUtils.setTargetTimeoutAndRetries(target, SnmpApiConstants.RequestType.SNMP_READ);

        /*
         *  Setup OIDs to query
         */
        OID targetPDUOutletIndex = new OID(VB_OUTLET_CONTROL_INDEX.getOid());
        targetPDUOutletIndex.append(port);

        OID targetPDUOutletName = new OID(VB_OUTLET_CONTROL_NAME.getOid());
        targetPDUOutletName.append(port);

        OID targetPDUOutletStatus = new OID(VB_OUTLET_CONTROL_STATUS.getOid());
        targetPDUOutletStatus.append(port);

        // The lower bound {0} admits every row index above 0 in the walk.
        OID lower = new OID(new int[] { 0 });

        /*
         *  Get the number of expected outlets; it bounds the table walk.
         */
        Map<String, String> values = getOutletCount(ipAddress, credentials, port);
        // Without a count the walk has no upper bound, so the method gives up and returns null.
        if(values.get(KEY_NUM_OUTLETS) == null) {
            log.info("getOutlets: Failed to Get Number of Outlets");
            return null;
        }

        // The count comes back as a string and is parsed here. A non-numeric value would throw
        // NumberFormatException out of getOutlets.
        int numOutlets = Integer.parseInt(values.get(KEY_NUM_OUTLETS));
        // With numOutlets 8 the walk returns row indices from 1 through 8; SNMP4J treats the lower
        // bound as exclusive and the upper bound as inclusive.
        OID upper = new OID(new int[] { numOutlets });

        // retrieve the contents of the table
        TableUtils walker = SnmpUtils.getTableWalker(m_snmp);
        // Each TableEvent carries one row holding the index, name and status columns for the same
        // outlet, each column already prefixed with the port.
        List<?> results = walker.getTable(target, new OID[] { targetPDUOutletIndex, targetPDUOutletName, targetPDUOutletStatus }, lower, upper);

        // Null or empty results are logged and an empty Outlets is returned, unlike the null
        // returned for a missing count.
        if ((results == null) || (results.size() <= 0)) {
            log.warn("Table query response: returned null results");
        } else {
            if (log.isDebugEnabled()) {
                log.debug("getOutlets: results from getTable() are not null, results.size()=" + results.size());
            }

            // The counter only numbers events in the log messages; it does not affect which rows
            // are kept.
            int tableEventCount = 0;

            for (Iterator<?> it = results.iterator(); it.hasNext(); ) {
                Object obj = it.next();

                // Only TableEvent entries hold row data, so anything else in the list is skipped.
                if (!(obj instanceof TableEvent)) {
                    continue;
                }

                ++tableEventCount;

                TableEvent event = (TableEvent) obj;

                // A row whose status is not OK is skipped alone, so one bad row does not stop the
                // rest of the walk.
                if (event.getStatus() != TableEvent.STATUS_OK) {
                    log.info("getOutlets: skipping TableEvent " + tableEventCount + ", status: " + event.getStatus() + ", errorMsg: " + event.getErrorMessage());
                    continue;
                }

                VariableBinding[] varBinds = event.getColumns();
                if (varBinds != null) {
                    if (log.isDebugEnabled()) {
                        log.debug("getOutlets: TableEvent " + tableEventCount + " has " + varBinds.length + " variable bindings");
                    }

                    // extract data from the received variable bindings
                    int outletIndex = -1;       /* Outlet index number */
                    String outletName = null;   /* Outlet Name */
                    // Start values mark each field as not yet seen: -1 for the index, null for the
                    // name, and UNKNOWN for the state.
                    int outletState = OUTLET_STATE_UNKNOWN;

                    // iterate through all bindings for this TableEvent
                    for (VariableBinding vb : varBinds) {
                        if (vb == null) {
                            log.warn("getOutlets: skipping NULL varbind...");
                            continue;
                        }

                        if (vb.isException()) {
                            log.info("getOutlets: skipping varbind in EXCEPTION state...");
                            continue;
                        }

                        if (vb.getOid() == null) {
                            log.error("getOutlets: variable binding missing oid!!!");
                            continue;
                        }

                        if (vb.getVariable() == null) {
                            log.error("getOutlets: variable binding for oid " + vb.getOid() + " missing variable!!!");
                            continue;
                        }

                        // startsWith is needed because returned OIDs carry the port and row after
                        // the column prefix.
                        if (vb.getOid().startsWith(VB_OUTLET_CONTROL_INDEX.getOid())) {
                            Variable variable = vb.getVariable();
                            if (variable != null) {
                                outletIndex = variable.toInt();
                            }
                        } else if (vb.getOid().startsWith(VB_OUTLET_CONTROL_NAME.getOid())) {
                            Variable variable = vb.getVariable();
                            if (variable != null && variable.toString() != null &&
                                    variable.toString().length() > 0) {
                                // Surrounding whitespace is trimmed, so a name padded with spaces
                                // becomes its bare text; an empty name stays null and drops the
                                // outlet.
                                outletName = variable.toString().trim();
                            }
                        } else if (vb.getOid().startsWith(VB_OUTLET_CONTROL_STATUS.getOid())) {
                            // collect outlet state information
                            Variable variable = vb.getVariable();
                            if (variable != null) {
                                outletState = variable.toInt();
                            }
                        }
                    }

                    // An outlet is only added when both its index and a non-empty name arrived; a
                    // missing status still yields an outlet, just without a switch sensor.
                    if (outletIndex != -1 && outletName != null) {
                        Outlet outlet = new Outlet();
                        outlet.setOrdinal(outletIndex);
                        // The label is built from the index, so outlet index 5 is labelled "O5".
                        outlet.setLabel("O" + outletIndex);
                        outlet.setName(outletName);

                        // any outlet related state information must be added to the sensors element
                        OutletSensors sensors = new OutletSensors();
                        
                        // Only a status read from the device creates a switch sensor; the UNKNOWN
                        // sentinel leaves the sensors element empty.
                        if (outletState != OUTLET_STATE_UNKNOWN) {
                            // add switchStateSensor
                            SwitchStateSensor sensor = new SwitchStateSensor();
                            if (log.isDebugEnabled()) {
                                log.debug("getOutlets: we have outlet state: " + outletState);
                            }

                            sensor.setAvailable(true);

                            // set the possible states
                            PossibleStates pStates = new PossibleStates();
                            // Both possible states are always offered, whatever the current value.
                            pStates.addPossibleState("OPEN");
                            pStates.addPossibleState("CLOSE");
                            sensor.setPossibleStates(pStates);

                            // set the current state
                            if (outletState == OUTLET_STATE_IMMEDIATE_ON) {
                                // Status 1 maps to CLOSED and 0 to OPEN; any other value gives an
                                // available sensor with no current state set.
                                sensor.setState(SensorStateType.CLOSED);
                            } else if (outletState == OUTLET_STATE_IMMEDIATE_OFF) {
                                sensor.setState(SensorStateType.OPEN);
                            }

                            sensors.setSwitchStateSensor(sensor);
                        }

                        // The sensors element is attached even when it holds no switch sensor.
                        outlet.setSensors(sensors);
                        
                        // add this Outlet to the list of outlets
                        outlets.addOutlet(outlet);
                    }
                } else {
                    log.warn("No VariableBindings received for Table query");
                }
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("getOutlets: collected outlet info for " + outlets.getOutletCount() + " outlets");
        }

        // Outlets are added in the order the table events arrive.
        return outlets;
    }

    /**
     * Sends a SET of requestedState to the status column at port.outletId, waits for the agent's
     * answer, and throws SnmpProtocolException with the recorded message when anything fails.
     * Returning normally means no error was recorded.
     */
    synchronized void setOutletState(String ipAddress, Credentials credentials, int port, int outletId, int requestedState) throws UnknownHostException, SnmpProtocolException {
        ThreadLogger log = ThreadLogger.getLogger(this.getClass());
        m_errorMessage = null;  // always clear this state member prior to sending the SNMP PDU
        // A fresh monitor per call pairs this request with its own listener; the wait and the
        // notify both synchronize on it.
        final Object syncObj = new Object();

        if (log.isDebugEnabled()) {
            log.debug("setOutletState: ipAddress=" + ipAddress + " outletId=" + outletId + " requestedState=" + requestedState);
        }

        // define an inner class that implements ResponseListener interface
        ResponseListener listener = new ResponseListener() {
            // Runs on the SNMP session's thread. It fills m_errorMessage for each kind of failure
            // and leaves it null on success, then signals the waiting caller.
            public void onResponse(ResponseEvent event) {
                ThreadLogger log = ThreadLogger.getLogger(BaytechDataCollector.class);
                if (log.isDebugEnabled()) {
                    log.debug("onResponse(set): inside onResponse()...");
                }

                PDU responsePDU = event.getResponse();
                // A response event without a PDU or error is recorded as a timeout.
                if (responsePDU == null) {
                    if (event.getError() == null) {
                        log.error("onResponse: response PDU is null but no error associated with ResponseEvent, mapping error to SNMP_ERROR_TIMEOUT");
                        m_errorMessage = "SNMP_ERROR_TIMEOUT";
                    } else {
                        log.error("onResponse: ResponseEvent has an associated error, text: " + event.getError().getMessage(), event.getError());
                        m_errorMessage = event.getError().getMessage();
                    }
                } else {
                    // ensure there weren't any errors
                    if (responsePDU.getErrorStatus() != PDU.noError) {
                        // A non-zero error status in the response is turned into a message by
                        // SnmpErrorUtils.
                        m_errorMessage = SnmpErrorUtils.getPduErrorMessage(responsePDU.getErrorStatus());
                    } else {
                        // we got a response, but we still may not have succeeded in
                        // setting the new value for the MIB variable
                        if (responsePDU.getType() != PDU.REPORT) {
                            if (log.isDebugEnabled()) {
                                log.debug("onResponse(set): Received PDU SET response: " + responsePDU);
                            }

                            // report the first variable binding that is an exception
                            VariableBinding[] arr = responsePDU.toArray();
                            // Only the first exception binding is reported; later ones are ignored
                            // once a message is set.
                            for (VariableBinding vb: arr) {
                                if (vb.isException()) {
                                    // translate this exception into an "appropriate" error string
                                    m_errorMessage = SnmpErrorUtils.mapASNSyntaxIdentifierToSnmpErrorMessage(vb.getSyntax());
                                    break;
                                }
                            }
                        } else {
                            if (log.isDebugEnabled()) {
                                log.debug("onResponse: Received PDU REPORT: " + responsePDU);
                            }

                            // A REPORT PDU is an SNMPv3 report rather than a SET response, so it
                            // is mapped to an error message in every case.
                            m_errorMessage = SnmpErrorUtils.getSnmpv3ReportErrorMessage(responsePDU);
                        }
                    }
                }

                // The flag is set after the error fields are filled in, and under the same monitor
                // the caller waits on; the caller checks m_responseReceived inside that monitor, so
                // it sees the error with the flag and no wake-up is lost.
                synchronized(syncObj) {
                    m_responseReceived = true;
                    syncObj.notifyAll();
                }
            }
        };

        // make sure we've been passed a valid IP address or host name
        try {
            // Resolving the host first turns an unknown name into an UnknownHostException here,
            // before any target or PDU is built.
            InetAddress.getByName(ipAddress).getHostAddress();
        } catch (UnknownHostException e) {
            log.error("Unable to resolve IP address " + ipAddress);
            throw e;
        }

        // use this OID to construct a target that we'll be using for a SET PDU
        Target target = SnmpUtils.credentialsToTarget(m_snmp, credentials, ipAddress);
        // Write requests take their timeout and retries from the SNMP_WRITE settings; the branch
        // below may replace the timeout.
        SnmpUtils.setTargetTimeoutAndRetries(target, SnmpApiConstants.RequestType.SNMP_WRITE);

        // ON and OFF keep the write timeout; every other value, such as a cycle, gets the longer
        // DEFAULT_CYCLE_TIMEOUT.
        if(requestedState == REQ_OUTLET_ON || requestedState == REQ_OUTLET_OFF) {

        } else {
            // This should be enough time for the cycle to finish...
            target.setTimeout(DEFAULT_CYCLE_TIMEOUT);
        }

        Variable variable = new Integer32(requestedState);

        if (log.isDebugEnabled()) {
            log.debug("setOutletState: Integer32 variable value= " + variable.toString());
        }

        OID stateChangeOid = new OID(VB_OUTLET_CONTROL_STATUS.getOid());
        stateChangeOid.append(port);
        // The target OID is column.port.outletId; for port 1, outlet 3 it ends in .1.3.
        stateChangeOid.append(outletId);

        // create a PDU
        PDU pdu = DefaultPDUFactory.createPDU(target, PDU.SET);
        // The PDU carries one binding, so the listener's scan for an exception binding checks at
        // most that one.
        pdu.add(new VariableBinding(stateChangeOid, variable));

        // send the SNMP SET PDU request to the PDU, then handle the response
        try {
            // The flag is cleared before send so a response from this request is the only thing
            // that can set it.
            m_responseReceived = false;
            // Passing the listener makes the send asynchronous, so the result arrives only through
            // onResponse.
            m_snmp.send(pdu, target, null, listener);

            if (log.isDebugEnabled()) {
                log.debug("setOutletState: back from sending PDU request, sleeping for max of " +
                           (target.getTimeout() * (target.getRetries() + 1)) + "ms to allow time for target to respond...");
            }

            synchronized(syncObj) {
                // The wait covers every retry: a 10000 ms timeout with 1 retry waits up to 20000
                // ms. A product of 0 would make wait block until notified.
                if (!m_responseReceived) syncObj.wait(target.getTimeout() * (target.getRetries() + 1));
            }

            // If no response came within the wait, the outcome is recorded as a timeout even when
            // the listener has not run.
            if (!m_responseReceived) {
                m_errorMessage = "SNMP_ERROR_TIMEOUT";
            }
        } catch (IOException e) {
            log.error("Failed to send PDU, reason: " + e.getLocalizedMessage());
            m_errorMessage = e.getLocalizedMessage();
        } catch (InterruptedException e) {
            // The InterruptedException is caught here and turned into an error message, so the
            // method throws SnmpProtocolException instead.
            log.info("Interrupted while waiting for response: " , e);
            // An interrupted wait has no message, so the exception itself names the failure.
            m_errorMessage = e.toString();
        } finally {
            // Cancel runs on every path, so a listener for an abandoned request is unregistered
            // and cannot update this instance later.
            m_snmp.cancel(pdu, listener);    // unregister the ResponseListener
        }

        // if an error occurred while sending the request, throw an exception
        if (m_errorMessage != null) {
            // The message recorded by the listener or by the wait path becomes the exception text.
            log.info("SNMP set failed on " + ipAddress + " for OID " + stateChangeOid.toString() + ", reason: " + m_errorMessage);

            throw new SnmpProtocolException(m_errorMessage);
        } else {
            log.info("SNMP set succeeded on " + ipAddress + " for OID " + stateChangeOid.toString());
        }
    }

    /**
     * Sets an outlet name and reports success only if a read-back matches, either exactly or
     * padded with trailing spaces. Protocol and host failures from either request are logged and
     * return false rather than propagate.
     */
    public boolean setOutletName(String ipAddress, Credentials credentials, int port, int outletId, String outletName) throws SnmpProtocolException, UnknownHostException {
        ThreadLogger log = ThreadLogger.getLogger(this.getClass());
        if (log.isDebugEnabled()) {
            log.debug("setOutletName: setting outlet {0} name to \"{1}\" on pdu {2}", outletId, outletName, ipAddress);
        }

        OID oid = new OID(VB_OUTLET_CONTROL_NAME.getOid());
        oid.append(port);
        oid.append(outletId);

        if (log.isDebugEnabled()) {
            log.debug("setOutletName: using OID {0} as set target", oid);
        }

        // The name is sent as an OctetString; the read-back is compared against this same object.
        OctetString variable = new OctetString(outletName);
        if (log.isDebugEnabled()) {
            log.debug("setOutletName: OctetString is \"{0}\"", variable);
        }

        try {
            // The set uses column.port.outletId, the same OID the read-back queries.
            m_snmpUtils.setOidValue(ipAddress, credentials, oid, variable);

            try {
                // An interrupted pause is logged and the read-back still runs.
                Thread.sleep(500); // pause between the set and the verifying get
            } catch (InterruptedException e) {
                log.warn("Thread interrupted during sleep between set and get operations");
            }

            // Now that we've set the value, query the agent and make sure our
            // value was accepted by the agent
            Variable var = m_snmpUtils.getOidValue(ipAddress, credentials, oid, oid.size());
            // A null read-back is logged as no value returned and yields false.
            if (var != null) {
                if (var.equals(variable)) {
                    return true;
                } else {
                    if (log.isTraceEnabled()) {
                        log.trace("The resulting octet string did not validate, attempting padding validation if the return variable is an octet string");
                        log.trace("The returned variable is type {1} ({0,Number}) with a value of \"{2}\"", var.getSyntax(), var.getSyntaxString(), var.toString());
                    }
                    // The agent may return the name padded with trailing
                    // spaces to a fixed width, so the requested name is padded to the returned
                    // length and compared again. For example, "web" against a 6-byte reply is
                    // checked as "web   ".
                    if (var.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING) {
                        OctetString varos = (OctetString)var;
                        // Padding is only tried when the agent's value is longer than what was
                        // sent; a shorter or equal-length mismatch fails.
                        if (varos.length() > variable.length()) {
                            StringBuilder oss = new StringBuilder(varos.length()).append(variable.toString());
                            int i = outletName.length();
                            int j = varos.length();
                            while(i < j) {
                                oss.append(' ');
                                ++i;
                            }
                            // Only an exact match with the padded name counts as accepted;
                            // anything else falls through to the warning and false.
                            if (var.equals(new OctetString(oss.toString()))) {
                                return true;
                            }
                        }
                    }
                    // Reached when neither the exact nor the padded comparison matched.
                    log.warn("Attempted to set the outlet name for {0} with outletId({1,Number}) which corresponds to OID({2}); requested name = \"{3}\" but the agent is reporting \"{4}\"", ipAddress, outletId, oid, var);
                }
            } else {
                log.warn("Attemped to set the outlet name for {0} with outletId({1,Number}) which corresponds to OID({2}); the remote agent did not return value", ipAddress, outletId, oid);
            }
        } catch (SnmpProtocolException ex) {
            // Failures in the set or in the read-back are both caught here, so the method returns
            // false rather than throw.
            log.warn("An error occurred setting the sensor name for {0}, error: {1}", ipAddress, ex.getMessage());
        } catch (UnknownHostException ex) {
            log.warn("An error occurred setting the sensor name for {0}, error: {1}", ipAddress, ex.getMessage());
        }

        // Every path that does not confirm the name ends here with false.
        return false;
    }

}
