/*
 * Stand-in for the host API's PDU descriptor meters' shared base (the host's API library is not in this
 * repository).
 */
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public abstract class Meter {
	private int m_decimalDigits;
	private boolean m_available;
	private final List<ReadingValue> m_readingValues = new ArrayList<ReadingValue>();

	public int getDecimalDigits() {
		return m_decimalDigits;
	}

	public void setDecimalDigits(int decimalDigits) {
		m_decimalDigits = decimalDigits;
	}

	public boolean isAvailable() {
		return m_available;
	}

	public void setAvailable(boolean available) {
		m_available = available;
	}

	public List<ReadingValue> getReadingValues() {
		return m_readingValues;
	}

	public void addReadingValues(ReadingValue readingValue) {
		m_readingValues.add(readingValue);
	}
}
