/*
 * Stand-in for the host API's PDU descriptor bean (the host's API library is not in this
 * repository).
 */
package com.cydavik.polaris.data.pdudescriptor;

public class ReadingValue {
	private double m_value;

	public double getValue() {
		return m_value;
	}

	public void setValue(double value) {
		m_value = value;
	}
}
