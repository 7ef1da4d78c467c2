/*
 * Stand-in for the host's account records (the host is not in this repository): kept in memory,
 * filled by the host example and the tests.
 */
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryAccountFactory extends AbstractAccountFactory {
	private final Map<AccountType, Map<Identity, Credentials>> m_accounts = new ConcurrentHashMap<AccountType, Map<Identity, Credentials>>();

	public void setCredentials(Identity identity, AccountType type, Credentials credentials) {
		m_accounts.computeIfAbsent(type, t -> new ConcurrentHashMap<Identity, Credentials>()).put(identity, credentials);
	}

	public void clear() {
		m_accounts.clear();
	}

	@Override
	public Credentials getCredentials(AccountType type, Identity identity) throws PluginApiPersistenceException {
		if (identity == null)
			throw new PluginApiPersistenceException("No identity given for the " + type + " account");
		Map<Identity, Credentials> accounts = m_accounts.get(type);
		return accounts == null ? null : accounts.get(identity);
	}
}
