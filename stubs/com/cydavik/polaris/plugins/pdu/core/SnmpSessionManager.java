/*
 * Stand-in for the host API's holder of a plugin's shared SNMP session (the host's API library is
 * not in this repository).
 */
package com.cydavik.polaris.plugins.pdu.core;

import org.snmp4j.Snmp;

public class SnmpSessionManager {
	private volatile Snmp m_snmpSession = null;

	/**
	 * @return the open session, or null while the plugin is not activated
	 */
	public Snmp getSnmpSession() {
		return m_snmpSession;
	}

	void setSnmpSession(Snmp snmpSession) {
		m_snmpSession = snmpSession;
	}
}
