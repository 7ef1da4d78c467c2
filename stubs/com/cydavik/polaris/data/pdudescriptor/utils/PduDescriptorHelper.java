/*
 * Stand-in for the host API's PDU descriptor helper (the host's API library is not in this
 * repository).
 */
package com.cydavik.polaris.data.pdudescriptor.utils;

import com.cydavik.polaris.data.pdudescriptor.CurrentMeter;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.types.LineIdentifiers;
import com.cydavik.polaris.data.pdudescriptor.types.PoleLabel;

public class PduDescriptorHelper {
	/**
	 * @return pole number n on line Ln (n from 1 to 3)
	 */
	public static InletPole createInletPole(int n) {
		return createInletPole(n, PoleLabel.valueOf("L" + n), LineIdentifiers.valueOf("L" + n));
	}

	public static InletPole createInletPole(int ordinal, PoleLabel label, LineIdentifiers line) {
		InletPole pole = new InletPole();
		pole.setOrdinal(ordinal);
		pole.setLabel(label);
		pole.setLine(line);
		return pole;
	}

	public static CurrentMeter createCurrentMeter() {
		CurrentMeter meter = new CurrentMeter();
		meter.setDecimalDigits(2);
		return meter;
	}
}
