/*
 * Stand-in for the host API's PDU descriptor bean (the host's API library is not in this
 * repository).
 */
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class PossibleStates {
	private final List<String> m_possibleState = new ArrayList<String>();

	public List<String> getPossibleState() {
		return m_possibleState;
	}

	public void addPossibleState(String possibleState) {
		m_possibleState.add(possibleState);
	}
}
