/*
 * Stand-in for the host API's PDU descriptor bean (the host's API library is not in this
 * repository).
 */
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentalProbes {
	private final List<EnvironmentalProbe> m_environmentalProbe = new ArrayList<EnvironmentalProbe>();

	public List<EnvironmentalProbe> getEnvironmentalProbe() {
		return m_environmentalProbe;
	}

	public void addEnvironmentalProbe(EnvironmentalProbe environmentalProbe) {
		m_environmentalProbe.add(environmentalProbe);
	}

	/**
	 * @return the entry at that position, or null out of range
	 */
	public EnvironmentalProbe getEnvironmentalProbe(int index) {
		return index >= 0 && index < m_environmentalProbe.size() ? m_environmentalProbe.get(index) : null;
	}
}
