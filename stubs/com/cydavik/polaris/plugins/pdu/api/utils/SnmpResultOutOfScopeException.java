/*
 * Stand-in for the host API's out-of-scope SNMP answer (the host's API library is not in this
 * repository): the agent answered with an object outside the requested subtree.
 */
package com.cydavik.polaris.plugins.pdu.api.utils;

public class SnmpResultOutOfScopeException extends Exception {
	private static final long serialVersionUID = 1L;

	public SnmpResultOutOfScopeException(String message) {
		super(message);
	}
}
