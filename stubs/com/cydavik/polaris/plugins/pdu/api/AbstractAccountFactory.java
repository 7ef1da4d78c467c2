/*
 * Stand-in for the host API's access point to its account records (the host's API library is not
 * in this repository). The records are the in-memory ones of InMemoryAccountFactory.
 */
package com.cydavik.polaris.plugins.pdu.api;

public abstract class AbstractAccountFactory implements AccountFactory {
	private static final InMemoryAccountFactory s_instance = new InMemoryAccountFactory();

	public static InMemoryAccountFactory getInstance() {
		return s_instance;
	}
}
