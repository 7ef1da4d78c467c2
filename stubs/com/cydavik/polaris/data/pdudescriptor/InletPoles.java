/*
 * Stand-in for the host API's PDU descriptor bean (the host's API library is not in this
 * repository).
 */
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class InletPoles {
	private final List<InletPole> m_pole = new ArrayList<InletPole>();

	public List<InletPole> getPole() {
		return m_pole;
	}

	public void addPole(InletPole pole) {
		m_pole.add(pole);
	}
}
