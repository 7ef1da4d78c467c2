/*
 * Reads the environmental sensor table of a Baytech PDU over SNMP and turns each row into an
 * EnvMeterEntry. collect asks SnmpUtils for all rows of four columns at once. For each row it
 * creates an entry numbered by position and fills it by matching each returned binding to its
 * column through the OID prefix. Bad bindings are logged and skipped so that the rest of the row
 * is still read. The session comes from the activator at construction, and an empty table gives an
 * empty list.
 */
package com.cydavik.polaris.plugins.pdu.baytech;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * Uses the SnmpUtils class to collect the Baytech environmental sensor table:
 * sensor identifier, name, value and type for each row.
 */
class EnvMeterTableCollector {

	/**
	 * Row instances are these column OIDs with the row index appended, which is why collect
	 * matches them with startsWith.
	 */
	private static final OID sensorIdOID = new OID(
			new int[] { 1, 3, 6, 1, 4, 1, 4779, 1, 6, 1, 1, 2 });
	
	private static final OID sensorNameOID = new OID(
			new int[] { 1, 3, 6, 1, 4, 1, 4779, 1, 6, 1, 1, 4 });
	
	private static final OID sensorTypeOID = new OID(
			new int[] { 1, 3, 6, 1, 4, 1, 4779, 1, 6, 1, 1, 3 });
	
	private static final OID sensorValueOID = new OID(
			new int[] { 1, 3, 6, 1, 4, 1, 4779, 1, 6, 1, 1, 5 });

	private static final VariableBinding sensorIDVb = new VariableBinding(sensorIdOID);
	private static final VariableBinding sensorNameVb = new VariableBinding(sensorNameOID);
	private static final VariableBinding sensorValueVb = new VariableBinding(sensorValueOID);
	private static final VariableBinding sensorTypeVb = new VariableBinding(sensorTypeOID);

	private Snmp m_snmpSession = null;
	private SnmpUtils m_snmpUtils = null;

	public EnvMeterTableCollector() {
		m_snmpSession = Activator.getInstance().getSnmpSessionManager()
				.getSnmpSession();
		m_snmpUtils = new SnmpUtils(m_snmpSession);
	}

	/**
	 * Collects one entry per row of the environmental sensor table.
	 */
	public List<EnvMeterEntry> collect(String ipAddress, Credentials credentials) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());

		List<EnvMeterEntry> envMeters = new ArrayList<EnvMeterEntry>();

		// The order here does not decide which setter runs; each binding is routed by its own OID,
		// so the columns may come back in any order within a row.
		OID[] columnOids = new OID[] { sensorIdOID, sensorNameOID,
				sensorValueOID, sensorTypeOID };
		List<VariableBinding[]> vbRows = m_snmpUtils
				.collectTabularDataAllRows(ipAddress, credentials, columnOids);
		// One timestamp, taken after all rows are fetched, is shared by every entry from this
		// collection.
		Date collectionTime = new Date(System.currentTimeMillis());

		if (vbRows.size() > 0) {
			
			if (log.isDebugEnabled()) {
				log.debug("collect: creating EnvMeter objects:  Number of Rows" + vbRows.size());
			}
	
			Iterator<VariableBinding[]> iter = vbRows.iterator();
			// Ordinals are 1-based in the order the rows are returned, not taken from the table
			// index carried in the OIDs.
			int meterIndex = 1;
			while (iter.hasNext()) {
				VariableBinding[] varBinds = iter.next();
				EnvMeterEntry envMeter = new EnvMeterEntry();
				envMeter.setReadingTime(collectionTime);
				envMeter.setOrdinal(meterIndex);
				
				// The entry is added before its columns are read, so a row whose bindings are all
				// skipped still appears with its -1 and null defaults.
				envMeters.add(envMeter);
				for (VariableBinding varbind : varBinds) {
					if (varbind == null) {
						log.info("collect: skipping NULL varbind...");

					} else if (varbind.isException()) {
						// skip this column and keep looking at the remaining ones
						log.info("collect: skipping varbind in EXCEPTION state...");
					} else if (varbind.getOid() == null) {
						log.error("collect: variable binding missing oid!!!");
					} else if (varbind.getVariable() == null) {
						log.error("collect: variable binding for oid "
								+ varbind.getOid() + " missing variable!!!");
					} else {
						if (log.isDebugEnabled()) {
							log.debug("varbind: " + varbind.toString());
						}
						if (varbind.getOid().startsWith(sensorIDVb.getOid())) {
							envMeter.setIdentifier(varbind.getVariable()
									.toString());
							if (log.isDebugEnabled()) {
								log.debug("collect: identifier="
										+ envMeter.getIdentifier());
							}
						} else if (varbind.getOid().startsWith(sensorNameVb.getOid())) {
							envMeter.setName(varbind.getVariable().toString());
							if (log.isDebugEnabled()) {
								log.debug("collect: name="
										+ envMeter.getName());
							}
						} else if (varbind.getOid().startsWith(sensorValueVb.getOid())) {
							// Positive raw values are divided by 10, so 235 becomes 23.5; zero and
							// negative values are stored unscaled, so -5 stays -5.0.
							double value = varbind.getVariable().toInt();
							if(value > 0)
							{
								value = value/10;
							}
							envMeter.setValue(value);
							if (log.isDebugEnabled()) {
								log.debug("collect: Sensor Value ="
										+ envMeter.getValue());
							}
						} else if (varbind.getOid().startsWith(sensorTypeVb.getOid())) {
							int sensorType = varbind.getVariable().toInt();
							// Only type codes 1 and 4 are stored, and setType turns 1 into
							// TEMP_SENSOR and 4 into HUMIDITY_SENSOR. Any other code leaves the
							// type at -1.
							if (sensorType == 1 || sensorType == 4) {
								envMeter.setType(sensorType);
								if (log.isDebugEnabled()) {
									log.debug("collect: Sensor Type  ="
											+ envMeter.getType());
								}
							} else {
								log.info("collect: Unsupported Sensor Type "
										+ sensorType);
							}
						} else {
							if (log.isDebugEnabled()) {
								log.debug("unknown object identifier "
										+ varbind.toString());
							}
						}
					}
				}
				++meterIndex;
			}
		}

		return envMeters;
	}
}
