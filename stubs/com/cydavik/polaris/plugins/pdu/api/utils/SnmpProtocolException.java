/*
 * Stand-in for the host API's SNMP failure (the host's API library is not in this repository).
 * The message is an SNMP_ERROR_... key of SnmpErrorUtils, or the transport's own message.
 */
package com.cydavik.polaris.plugins.pdu.api.utils;

public class SnmpProtocolException extends Exception {
	private static final long serialVersionUID = 1L;

	public SnmpProtocolException(String message) {
		super(message);
	}
}
