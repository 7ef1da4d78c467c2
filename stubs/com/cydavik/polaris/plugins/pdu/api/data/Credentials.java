/*
 * Stand-in for the host's account credentials (the host's API library is not in this
 * repository). For an SNMP account the user name is the community.
 */
package com.cydavik.polaris.plugins.pdu.api.data;

public class Credentials {
	private final String m_userName;

	public Credentials(String userName) {
		m_userName = userName;
	}

	public String getUserName() {
		return m_userName;
	}
}
