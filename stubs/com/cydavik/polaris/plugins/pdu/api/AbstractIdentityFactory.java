/*
 * Stand-in for the host API's access point to its identity records (the host's API library is
 * not in this repository). The records are the in-memory ones of InMemoryIdentityFactory.
 */
package com.cydavik.polaris.plugins.pdu.api;

public abstract class AbstractIdentityFactory implements IdentityFactory {
	private static final InMemoryIdentityFactory s_instance = new InMemoryIdentityFactory();

	public static InMemoryIdentityFactory getInstance() {
		return s_instance;
	}
}
