/*
 * Stand-in for the host API's capabilities interface (the host's API library is not in this
 * repository).
 */
package com.cydavik.polaris.plugins.pdu.core;

import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public interface IPduCapabilities {
	boolean supportsSingleSignOn(Identity root);

	boolean supportsFirmwareUpgrades(Identity root);

	boolean supportsBulkConfiguration(Identity root);

	boolean supportsOutletPowerControl(Identity root);

	boolean supportsOutletRenaming(Identity root);

	boolean supportsReadingsOnlyPoll(Identity root);

	boolean supportsDataLogging(Identity root);

	boolean supportsEnvironmentalSensorRenaming(Identity root) throws PluginApiPersistenceException;

	boolean supportsAdminCredentialCheck(Identity root) throws PluginApiPersistenceException;

	boolean supportsInletLevelCurrentAndVoltage(Identity root) throws PluginApiPersistenceException;
}
