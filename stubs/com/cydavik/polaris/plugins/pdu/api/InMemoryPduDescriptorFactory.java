/*
 * Stand-in for the host's PDU descriptor factory (the host is not in this repository): keeps each
 * model's descriptor XML in memory and hands every caller a new descriptor read from it with JAXB.
 */
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.types.LineIdentifiers;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.stream.StreamSource;

public class InMemoryPduDescriptorFactory extends AbstractPduDescriptorFactory {
	private static final Set<LineIdentifiers> LINES = EnumSet.of(LineIdentifiers.L1, LineIdentifiers.L2, LineIdentifiers.L3);

	private final Map<String, byte[]> m_cache = new ConcurrentHashMap<String, byte[]>();
	private volatile JAXBContext m_context;

	public void clear() {
		m_cache.clear();
	}

	@Override
	public PduDescriptor getCachedStaticPduDescriptor(String modelName) {
		byte[] xml = m_cache.get(modelName);
		return xml == null ? null : read(modelName, xml);
	}

	@Override
	public PduDescriptor updateStaticPduDescriptorCacheFromStream(String modelName, InputStream inputStream) {
		byte[] xml;
		try (InputStream in = inputStream) {
			xml = in.readAllBytes();
		} catch (IOException e) {
			ThreadLogger.getLogger(getClass()).error("Failed to read the PDU descriptor of model " + modelName, e);
			return null;
		}
		PduDescriptor descriptor = read(modelName, xml);
		if (descriptor != null)
			m_cache.put(modelName, xml);
		return descriptor;
	}

	private PduDescriptor read(String modelName, byte[] xml) {
		try {
			if (m_context == null)
				m_context = JAXBContext.newInstance(PduDescriptor.class);
			return m_context.createUnmarshaller()
					.unmarshal(new StreamSource(new ByteArrayInputStream(xml)), PduDescriptor.class).getValue();
		} catch (JAXBException e) {
			ThreadLogger.getLogger(getClass()).error("Failed to read the PDU descriptor of model " + modelName, e);
			return null;
		}
	}

	@Override
	public PhaseType determinePhaseTypeFromInletInfo(PduDescriptor pduDescriptor) {
		Set<LineIdentifiers> lines = EnumSet.noneOf(LineIdentifiers.class);
		if (pduDescriptor.getInlets() != null) {
			for (Inlet inlet : pduDescriptor.getInlets().getInlet()) {
				if (inlet.getPoles() == null)
					continue;
				for (InletPole pole : inlet.getPoles().getPole()) {
					if (LINES.contains(pole.getLine()))
						lines.add(pole.getLine());
				}
			}
		}
		switch (lines.size()) {
		case 0:
			return null;
		case 1:
			return PhaseType.SINGLE_PHASE;
		case 2:
			return PhaseType.SPLIT_PHASE;
		default:
			return PhaseType.THREE_PHASE;
		}
	}
}
