/*
 * Stand-in for the host API's PDU descriptor bean (the host's API library is not in this
 * repository).
 */
package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.OutletType;

public class Outlet {
	private int m_ordinal;
	private String m_label;
	private String m_name;
	private OutletType m_type;
	private OutletSensors m_sensors;

	public int getOrdinal() {
		return m_ordinal;
	}

	public void setOrdinal(int ordinal) {
		m_ordinal = ordinal;
	}

	public String getLabel() {
		return m_label;
	}

	public void setLabel(String label) {
		m_label = label;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public OutletType getType() {
		return m_type;
	}

	public void setType(OutletType type) {
		m_type = type;
	}

	public OutletSensors getSensors() {
		return m_sensors;
	}

	public void setSensors(OutletSensors sensors) {
		m_sensors = sensors;
	}
}
