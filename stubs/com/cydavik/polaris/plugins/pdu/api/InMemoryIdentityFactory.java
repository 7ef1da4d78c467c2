/*
 * Stand-in for the host's identity records (the host is not in this repository): kept in memory,
 * filled by the host example and the tests.
 */
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class InMemoryIdentityFactory extends AbstractIdentityFactory {
	private static class Record {
		final String m_ipAddress;
		final Integer m_proxyIndex;
		volatile String m_modelName;

		Record(String ipAddress, Integer proxyIndex) {
			m_ipAddress = ipAddress;
			m_proxyIndex = proxyIndex;
		}
	}

	private final AtomicInteger m_nextHandle = new AtomicInteger(1);
	private final Map<Identity, Record> m_records = new ConcurrentHashMap<Identity, Record>();

	/**
	 * Records a PDU at the address, behind a proxy at proxyIndex (null when reached directly).
	 */
	public Identity addIdentity(String ipAddress, Integer proxyIndex) {
		Identity identity = new Identity(m_nextHandle.getAndIncrement());
		m_records.put(identity, new Record(ipAddress, proxyIndex));
		return identity;
	}

	public void setModelName(Identity identity, String modelName) {
		m_records.get(identity).m_modelName = modelName;
	}

	public void clear() {
		m_records.clear();
	}

	@Override
	public String getIpAddress(Identity identity) {
		Record record = m_records.get(identity);
		return record == null ? null : record.m_ipAddress;
	}

	@Override
	public String getModelName(Identity identity) {
		Record record = m_records.get(identity);
		return record == null ? null : record.m_modelName;
	}

	@Override
	public Integer getProxyIndex(Identity identity) {
		Record record = m_records.get(identity);
		return record == null ? null : record.m_proxyIndex;
	}

	@Override
	public Identity getIdentity(String ipAddress, int proxyIndex) {
		for (Map.Entry<Identity, Record> entry : m_records.entrySet()) {
			Record record = entry.getValue();
			if (record.m_ipAddress.equals(ipAddress) && Objects.equals(record.m_proxyIndex, proxyIndex))
				return entry.getKey();
		}
		return null;
	}
}
