/*
 * Stand-in for the host API's PDU descriptor type (the host's API library is not in this
 * repository).
 */
package com.cydavik.polaris.data.pdudescriptor.types;

public enum LineIdentifiers {
	L1, L2, L3, NEUTRAL, GND
}
