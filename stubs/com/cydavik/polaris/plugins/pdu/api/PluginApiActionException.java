/*
 * Stand-in for the host API's checked plugin action error (the host's API library is not in
 * this repository).
 */
package com.cydavik.polaris.plugins.pdu.api;

public class PluginApiActionException extends Exception {
	private static final long serialVersionUID = 1L;

	public PluginApiActionException(String message) {
		super(message);
	}

	public PluginApiActionException(String message, Throwable cause) {
		super(message, cause);
	}
}
