package com.cydavik.polaris.plugins.pdu.baytech;

import java.util.HashMap;

/**
 * This class holds the actual value of Current for lines.
 *
 */
public class InletData {

	// line number -> Current for that line
	private HashMap<Integer, Double> lineData = new HashMap<Integer, Double>();
	
	/**
	 * Gets the current for a particular line number
	 * @param lineNumber Line number for this line
	 * @return current for this line, or null if none was set
	 */
	protected Double getLineCurrent ( int lineNumber ) {
		// Returns null when no current has been stored for that line.
		return lineData.get(lineNumber);
	}
	
	/**
	 * Sets the current for a line
	 * @param lineNumber - Line number
	 * @param current - Current values for this line
	 */		
	protected void setLineCurrent ( int lineNumber, double current ) {
		// Setting a line again replaces its earlier value.
		lineData.put(lineNumber, current);
	}
	
	/**
	 * Counts distinct lines that have a value, not the highest line number.
	 */
	protected int size() {
		return lineData.size();
	}
}
