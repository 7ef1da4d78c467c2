/*
 * Stand-in for the host API's outlet power control interface (the host's API library is not in
 * this repository).
 */
package com.cydavik.polaris.plugins.pdu.core;

import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public interface IPduPowerControl {
	/**
	 * @param requestedState 0 off, 1 on, 2 cycle
	 */
	void doOutletStateChange(Identity identity, int outletId, int requestedState)
		throws PluginApiPersistenceException, PluginApiActionException;
}
