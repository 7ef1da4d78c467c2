/*
 * Stand-in for the host API's view of its PDU identity records (the host's API library is not in
 * this repository).
 */
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public interface IdentityFactory {
	String getIpAddress(Identity identity);

	String getModelName(Identity identity);

	/**
	 * @return the PDU's index behind a proxy, or null for a PDU reached directly
	 */
	Integer getProxyIndex(Identity identity);

	/**
	 * @return the identity at that address and proxy index, or null when there is none
	 */
	Identity getIdentity(String ipAddress, int proxyIndex);
}
