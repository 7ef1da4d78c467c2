/*
 * Stand-in for the host API's discovery base class (the host's API library is not in this
 * repository).
 */
package com.cydavik.polaris.plugins.pdu.core;

import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public abstract class AbstractPduDiscovery {
	public abstract boolean requiresSnmpProtocol();

	public abstract DiscoverResults discover(Identity root, String sysObjectId);
}
