/*
 * Stand-in for the host API's PDU descriptor type (the host's API library is not in this
 * repository).
 */
package com.cydavik.polaris.data.pdudescriptor.types;

public enum PhaseType {
	SINGLE_PHASE, SPLIT_PHASE, THREE_PHASE
}
