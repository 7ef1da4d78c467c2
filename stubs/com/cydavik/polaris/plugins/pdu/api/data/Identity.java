/*
 * Stand-in for the host's PDU identity (the host's API library is not in this repository): a
 * handle to one of the host's PDU records.
 */
package com.cydavik.polaris.plugins.pdu.api.data;

public class Identity {
	private final int m_pduHandle;

	public Identity(int pduHandle) {
		m_pduHandle = pduHandle;
	}

	public int getPduHandle() {
		return m_pduHandle;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Identity && ((Identity) other).m_pduHandle == m_pduHandle;
	}

	@Override
	public int hashCode() {
		return m_pduHandle;
	}

	@Override
	public String toString() {
		return "Identity[" + m_pduHandle + "]";
	}
}
