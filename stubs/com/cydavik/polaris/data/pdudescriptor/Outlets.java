/*
 * Stand-in for the host API's PDU descriptor bean (the host's API library is not in this
 * repository).
 */
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class Outlets {
	private final List<Outlet> m_outlet = new ArrayList<Outlet>();

	public List<Outlet> getOutlet() {
		return m_outlet;
	}

	public void addOutlet(Outlet outlet) {
		m_outlet.add(outlet);
	}

	/**
	 * @return the entry at that position, or null out of range
	 */
	public Outlet getOutlet(int index) {
		return index >= 0 && index < m_outlet.size() ? m_outlet.get(index) : null;
	}

	public int getOutletCount() {
		return m_outlet.size();
	}
}
