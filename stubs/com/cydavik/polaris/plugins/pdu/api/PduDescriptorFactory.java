/*
 * Stand-in for the host API's PDU descriptor factory (the host's API library is not in this
 * repository).
 */
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;

import java.io.InputStream;

public interface PduDescriptorFactory {
	/**
	 * @return the descriptor cached for the model, or null when none is
	 */
	PduDescriptor getCachedStaticPduDescriptor(String modelName);

	/**
	 * Reads a descriptor's XML and caches it for the model.
	 *
	 * @return the descriptor read, or null when the XML can't be read
	 */
	PduDescriptor updateStaticPduDescriptorCacheFromStream(String modelName, InputStream inputStream);

	/**
	 * @return the phase type that the line poles of the descriptor's inlets give, or null without
	 *         line poles
	 */
	PhaseType determinePhaseTypeFromInletInfo(PduDescriptor pduDescriptor);
}
