/*
 * Stand-in for the host API's PDU descriptor bean (the host's API library is not in this
 * repository).
 */
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class Inlets {
	private final List<Inlet> m_inlet = new ArrayList<Inlet>();

	public List<Inlet> getInlet() {
		return m_inlet;
	}

	public void addInlet(Inlet inlet) {
		m_inlet.add(inlet);
	}
}
