/*
 * Stand-in for the host API's SNMP helper (the host's API library is not in this repository):
 * real SNMPv2c requests through snmp4j. The agents' UDP port is the setting snmp.port (a system
 * property, default 161); the address always comes from the caller.
 */
package com.cydavik.polaris.plugins.pdu.api.utils;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

public class SnmpUtils {
	/** System property: the UDP port of the PDUs' SNMP agents. */
	public static final String PORT_PROPERTY = "snmp.port";
	/** System property: milliseconds to wait for each attempt of a request. */
	public static final String TIMEOUT_PROPERTY = "snmp.timeout";

	private final Snmp m_snmp;

	public SnmpUtils(Snmp snmp) {
		m_snmp = snmp;
	}

	/**
	 * Sends one request of the given type for the bindings' objects.
	 *
	 * @return the value of each answer, under the name of the binding it answers
	 */
	public Map<String, String> collectScalarData(String ipAddress, Credentials credentials, VariableBinding[] varbinds,
			Map<VariableBinding, String> names, int pduType) throws SnmpProtocolException {
		PDU request = new PDU();
		request.setType(pduType);
		for (VariableBinding vb : varbinds)
			request.add(new VariableBinding(vb.getOid()));
		PDU response = send(ipAddress, credentials, request, SnmpApiConstants.RequestType.SNMP_READ);

		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < varbinds.length && i < response.size(); i++) {
			String name = names.get(varbinds[i]);
			if (name != null && !response.get(i).isException())
				values.put(name, response.get(i).getVariable().toString());
		}
		return values;
	}

	/**
	 * Gets column.row of each column and stores each value under the name whose object is the
	 * longest prefix of its column. A failed request leaves the values as they are.
	 */
	public void collectTabularDataSpecificRow(String ipAddress, Credentials credentials, OID[] columnOids, int row,
			Map<VariableBinding, String> names, Map<String, String> values) {
		PDU request = new PDU();
		request.setType(PDU.GET);
		for (OID column : columnOids) {
			OID instance = new OID(column);
			instance.append(row);
			request.add(new VariableBinding(instance));
		}
		try {
			PDU response = send(ipAddress, credentials, request, SnmpApiConstants.RequestType.SNMP_READ);
			for (int i = 0; i < columnOids.length && i < response.size(); i++) {
				VariableBinding name = null;
				for (VariableBinding candidate : names.keySet()) {
					if (columnOids[i].startsWith(candidate.getOid())
							&& (name == null || candidate.getOid().size() > name.getOid().size()))
						name = candidate;
				}
				if (name != null && !response.get(i).isException())
					values.put(names.get(name), response.get(i).getVariable().toString());
			}
		} catch (SnmpProtocolException e) {
			ThreadLogger.getLogger(getClass()).warn("Failed to read row " + row + " from " + ipAddress + ": " + e.getMessage());
		}
	}

	/**
	 * @return the columns of each row of the table, empty when the table can't be read
	 */
	public List<VariableBinding[]> collectTabularDataAllRows(String ipAddress, Credentials credentials, OID[] columnOids) {
		Target<?> target = credentialsToTarget(m_snmp, credentials, ipAddress);
		setTargetTimeoutAndRetries(target, SnmpApiConstants.RequestType.SNMP_READ);
		List<VariableBinding[]> rows = new ArrayList<VariableBinding[]>();
		for (TableEvent event : getTableWalker(m_snmp).getTable(target, columnOids, null, null)) {
			if (event.isError())
				ThreadLogger.getLogger(getClass()).warn("Failed to read a table from " + ipAddress + ": " + event.getErrorMessage());
			else if (event.getColumns() != null)
				rows.add(event.getColumns());
		}
		return rows;
	}

	/**
	 * @return the object's value, or null when the agent has no such instance
	 */
	public Variable getOidValue(String ipAddress, Credentials credentials, OID oid, int scope) throws SnmpProtocolException {
		VariableBinding answer = request(ipAddress, credentials, oid, PDU.GET);
		return answer.isException() ? null : answer.getVariable();
	}

	/**
	 * @param exactMatch GET the object when true, else GETNEXT
	 * @param throwIfOutOfScope throw, rather than answer null, when the answer lies outside the
	 *        object's first scope sub-identifiers
	 * @return the answer's value, or null when there is none
	 */
	public Variable getOidValue(String ipAddress, Credentials credentials, OID oid, int scope, boolean exactMatch,
			boolean throwIfOutOfScope) throws SnmpProtocolException, SnmpResultOutOfScopeException {
		VariableBinding answer = request(ipAddress, credentials, oid, exactMatch ? PDU.GET : PDU.GETNEXT);
		if (answer.isException())
			return null;
		if (answer.getOid().size() < scope || answer.getOid().leftMostCompare(scope, oid) != 0) {
			if (throwIfOutOfScope)
				throw new SnmpResultOutOfScopeException(answer.getOid() + " is outside the first " + scope + " sub-identifiers of " + oid);
			return null;
		}
		return answer.getVariable();
	}

	public void setOidValue(String ipAddress, Credentials credentials, OID oid, Variable value)
			throws SnmpProtocolException, UnknownHostException {
		InetAddress.getByName(ipAddress);
		PDU request = new PDU();
		request.setType(PDU.SET);
		request.add(new VariableBinding(oid, value));
		PDU response = send(ipAddress, credentials, request, SnmpApiConstants.RequestType.SNMP_WRITE);
		for (VariableBinding vb : response.getVariableBindings()) {
			if (vb.isException())
				throw new SnmpProtocolException(SnmpErrorUtils.mapASNSyntaxIdentifierToSnmpErrorMessage(vb.getSyntax()));
		}
	}

	/**
	 * @return an SNMPv2c target at the address and the configured port, the community being the
	 *         credentials' user name
	 */
	public static Target<UdpAddress> credentialsToTarget(Snmp snmp, Credentials credentials, String ipAddress) {
		CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>(
				new UdpAddress(ipAddress + "/" + Integer.getInteger(PORT_PROPERTY, 161)),
				new OctetString(credentials.getUserName()));
		target.setVersion(SnmpConstants.version2c);
		return target;
	}

	/**
	 * Reads are tried twice; writes once, so that no write is applied twice.
	 */
	public static void setTargetTimeoutAndRetries(Target<?> target, SnmpApiConstants.RequestType requestType) {
		target.setTimeout(Long.getLong(TIMEOUT_PROPERTY, 3000));
		target.setRetries(requestType == SnmpApiConstants.RequestType.SNMP_READ ? 1 : 0);
	}

	public static TableUtils getTableWalker(Snmp snmp) {
		return new TableUtils(snmp, new DefaultPDUFactory(PDU.GETBULK));
	}

	/**
	 * @return the value of the first binding at or under the object, or null when there is none
	 */
	public static Variable getVariableFromArray(VariableBinding[] varbinds, OID oid) {
		for (VariableBinding vb : varbinds) {
			if (vb.getOid().startsWith(oid))
				return vb.getVariable();
		}
		return null;
	}

	private VariableBinding request(String ipAddress, Credentials credentials, OID oid, int pduType) throws SnmpProtocolException {
		PDU request = new PDU();
		request.setType(pduType);
		request.add(new VariableBinding(oid));
		return send(ipAddress, credentials, request, SnmpApiConstants.RequestType.SNMP_READ).get(0);
	}

	private PDU send(String ipAddress, Credentials credentials, PDU request, SnmpApiConstants.RequestType requestType)
			throws SnmpProtocolException {
		Target<UdpAddress> target = credentialsToTarget(m_snmp, credentials, ipAddress);
		setTargetTimeoutAndRetries(target, requestType);
		ResponseEvent<UdpAddress> event;
		try {
			event = m_snmp.send(request, target);
		} catch (IOException e) {
			throw new SnmpProtocolException(e.getMessage());
		}
		PDU response = event.getResponse();
		if (response == null)
			throw new SnmpProtocolException(event.getError() == null ? "SNMP_ERROR_TIMEOUT" : event.getError().getMessage());
		if (response.getType() == PDU.REPORT)
			throw new SnmpProtocolException(SnmpErrorUtils.getSnmpv3ReportErrorMessage(response));
		if (response.getErrorStatus() != PDU.noError)
			throw new SnmpProtocolException(SnmpErrorUtils.getPduErrorMessage(response.getErrorStatus()));
		return response;
	}
}
