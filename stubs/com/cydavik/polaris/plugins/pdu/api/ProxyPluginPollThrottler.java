/*
 * Stand-in for the host API's poll throttler (the host's API library is not in this repository):
 * lets one poll at a time run per address.
 */
package com.cydavik.polaris.plugins.pdu.api;

import java.util.HashSet;
import java.util.Set;

public class ProxyPluginPollThrottler {
	private final Set<String> m_polling = new HashSet<String>();

	/**
	 * Waits until no other poll of the address runs, then marks it as polled. A null address is
	 * not throttled.
	 */
	public synchronized void startPoll(String ipAddress) {
		if (ipAddress == null)
			return;
		boolean interrupted = false;
		while (m_polling.contains(ipAddress)) {
			try {
				wait();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		m_polling.add(ipAddress);
		if (interrupted)
			Thread.currentThread().interrupt();
	}

	public synchronized void endPoll(String ipAddress) {
		if (ipAddress != null && m_polling.remove(ipAddress))
			notifyAll();
	}
}
