/*
 * Stand-in for the host API's view of its account records (the host's API library is not in this
 * repository).
 */
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public interface AccountFactory {
	enum AccountType { SNMP, SNMPV3 }

	/**
	 * @return the identity's account of that type, or null when it has none
	 */
	Credentials getCredentials(AccountType type, Identity identity) throws PluginApiPersistenceException;
}
