/*
 * Stand-in for the host API's access point to its PDU descriptor factory (the host's API library
 * is not in this repository). The factory is the in-memory InMemoryPduDescriptorFactory.
 */
package com.cydavik.polaris.plugins.pdu.api;

public abstract class AbstractPduDescriptorFactory implements PduDescriptorFactory {
	private static final InMemoryPduDescriptorFactory s_instance = new InMemoryPduDescriptorFactory();

	public static InMemoryPduDescriptorFactory getInstance() {
		return s_instance;
	}
}
