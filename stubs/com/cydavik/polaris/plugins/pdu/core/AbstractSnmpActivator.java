/*
 * Stand-in for the host API's SNMP bundle activator (the host's API library is not in this
 * repository): opens, listens on and closes the plugin's shared SNMP session.
 */
package com.cydavik.polaris.plugins.pdu.core;

import java.io.IOException;

import org.osgi.framework.BundleActivator;
import org.snmp4j.Snmp;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public abstract class AbstractSnmpActivator implements BundleActivator {
	private static AbstractSnmpActivator s_instance = null;

	private final SnmpSessionManager m_snmpSessionManager = new SnmpSessionManager();

	/**
	 * @return the activated plugin instance, or null before any activation
	 */
	public static AbstractSnmpActivator getInstance() {
		return s_instance;
	}

	public SnmpSessionManager getSnmpSessionManager() {
		return m_snmpSessionManager;
	}

	/**
	 * Opens the shared session on a UDP transport and listens, so that responses to asynchronous
	 * requests are received.
	 */
	protected void activateSnmp() throws IOException {
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		snmp.listen();
		m_snmpSessionManager.setSnmpSession(snmp);
		s_instance = this;
	}

	protected void deactivateSnmp() throws IOException {
		Snmp snmp = m_snmpSessionManager.getSnmpSession();
		m_snmpSessionManager.setSnmpSession(null);
		if (snmp != null)
			snmp.close();
	}
}
