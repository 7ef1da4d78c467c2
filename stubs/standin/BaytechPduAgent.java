/*
 * Stand-in for a Baytech PDU (no PDU is part of this repository): a small SNMP agent on 127.0.0.1
 * that serves the objects of a walk file, one "OID = TYPE: value" a line (INTEGER, STRING or OID).
 * It answers GET, GETNEXT, GETBULK and SET for its community and ignores other communities. A SET
 * stores the value, except that a cycle (2) written to an outlet status leaves the outlet on (1),
 * as the PDU is once its cycle is done.
 *
 * Run: BaytechPduAgent [PORT [WALK_FILE [COMMUNITY]]], by default 16161, stubs/baytech-rpc3.walk
 * and public; it runs until stopped.
 */
package standin;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class BaytechPduAgent implements CommandResponder, Closeable {
	public static final int DEFAULT_PORT = 16161;
	public static final String DEFAULT_WALK_FILE = "stubs/baytech-rpc3.walk";
	public static final String DEFAULT_COMMUNITY = "public";

	private static final OID OUTLET_STATUS = new OID("1.3.6.1.4.1.4779.1.3.5.3.1.3");
	private static final Integer32 OUTLET_CYCLE = new Integer32(2);
	private static final Integer32 OUTLET_ON = new Integer32(1);

	private final TreeMap<OID, Variable> m_objects;
	private final OctetString m_community;
	private final DefaultUdpTransportMapping m_transport;
	private final Snmp m_snmp;

	/**
	 * Starts serving the walk file on 127.0.0.1 at the port (0 for any free one).
	 */
	public BaytechPduAgent(int port, Path walkFile, String community) throws IOException {
		m_objects = readWalk(walkFile);
		m_community = new OctetString(community);
		m_transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port));
		m_snmp = new Snmp(m_transport);
		m_snmp.addCommandResponder(this);
		m_snmp.listen();
	}

	public UdpAddress getAddress() {
		return m_transport.getListenAddress();
	}

	@Override
	public void close() throws IOException {
		m_snmp.close();
	}

	@Override
	public synchronized <A extends Address> void processPdu(CommandResponderEvent<A> event) {
		PDU request = event.getPDU();
		if (request == null || !m_community.equals(new OctetString(event.getSecurityName())))
			return;
		PDU response = (PDU) request.clone();
		response.clear();
		response.setRequestID(request.getRequestID());
		response.setType(PDU.RESPONSE);
		response.setErrorStatus(PDU.noError);
		response.setErrorIndex(0);
		switch (request.getType()) {
		case PDU.GET:
			for (VariableBinding vb : request.getVariableBindings()) {
				// An OID missing from the walk always answers noSuchInstance here, whereas an
				// SNMPv2 agent answers noSuchObject when no object of that name exists at all.
				Variable value = m_objects.get(vb.getOid());
				response.add(new VariableBinding(vb.getOid(), value == null ? Null.noSuchInstance : value));
			}
			break;
		case PDU.GETNEXT:
			for (VariableBinding vb : request.getVariableBindings())
				response.add(next(vb.getOid()));
			break;
		case PDU.GETBULK:
			bulk(request, response);
			break;
		case PDU.SET:
			set(request, response);
			break;
		default:
			return;
		}
		event.setProcessed(true);
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
					event.getStateReference(), new StatusInformation());
		} catch (MessageException e) {
			System.err.println("Failed to answer " + event.getPeerAddress() + ": " + e.getMessage());
		}
	}

	private VariableBinding next(OID oid) {
		Map.Entry<OID, Variable> entry = m_objects.higherEntry(oid);
		return entry == null ? new VariableBinding(oid, Null.endOfMibView) : new VariableBinding(entry.getKey(), entry.getValue());
	}

	/**
	 * The first non-repeaters bindings get one successor each; the others up to max-repetitions
	 * successors, row by row, until all of them reach the end of the MIB.
	 */
	private void bulk(PDU request, PDU response) {
		int count = request.size();
		int nonRepeaters = Math.max(0, Math.min(request.getNonRepeaters(), count));
		for (int i = 0; i < nonRepeaters; i++)
			response.add(next(request.get(i).getOid()));
		OID[] last = new OID[count - nonRepeaters];
		for (int i = 0; i < last.length; i++)
			last[i] = request.get(nonRepeaters + i).getOid();
		boolean more = last.length > 0;
		for (int r = 0; more && r < request.getMaxRepetitions(); r++) {
			more = false;
			for (int i = 0; i < last.length; i++) {
				VariableBinding vb = next(last[i]);
				response.add(vb);
				last[i] = vb.getOid();
				more |= !vb.isException();
			}
		}
	}

	private void set(PDU request, PDU response) {
		response.addAll(request.toArray());
		for (int i = 0; i < request.size(); i++) {
			// Only existence is checked. A standard agent also refuses read-only objects
			// (notWritable) and values of the wrong type (wrongType), but here any listed object
			// takes any value.
			if (!m_objects.containsKey(request.get(i).getOid())) {
				response.setErrorStatus(PDU.notWritable);
				response.setErrorIndex(i + 1);
				return;
			}
		}
		for (VariableBinding vb : request.getVariableBindings()) {
			boolean cycle = vb.getOid().startsWith(OUTLET_STATUS) && OUTLET_CYCLE.equals(vb.getVariable());
			m_objects.put(vb.getOid(), cycle ? OUTLET_ON : vb.getVariable());
		}
	}

	static TreeMap<OID, Variable> readWalk(Path walkFile) throws IOException {
		TreeMap<OID, Variable> objects = new TreeMap<OID, Variable>();
		for (String line : Files.readAllLines(walkFile, StandardCharsets.UTF_8)) {
			if (line.isBlank())
				continue;
			int equals = line.indexOf(" = ");
			int colon = equals < 0 ? -1 : line.indexOf(':', equals);
			if (colon < 0)
				throw new IOException("Not an 'OID = TYPE: value' line: " + line);
			String type = line.substring(equals + 3, colon).trim();
			String value = line.substring(colon + 1).replaceFirst("^ ", "");
			Variable variable;
			switch (type) {
			case "INTEGER":
				variable = new Integer32(Integer.parseInt(value.trim()));
				break;
			case "STRING":
				variable = new OctetString(value);
				break;
			case "OID":
				variable = new OID(value.trim());
				break;
			default:
				throw new IOException("Unsupported type " + type + " in: " + line);
			}
			objects.put(new OID(line.substring(0, equals).trim()), variable);
		}
		return objects;
	}

	public static void main(String[] args) throws Exception {
		BaytechPduAgent agent = new BaytechPduAgent(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
				Paths.get(args.length > 1 ? args[1] : DEFAULT_WALK_FILE), args.length > 2 ? args[2] : DEFAULT_COMMUNITY);
		System.out.println("Baytech PDU stand-in listening on " + agent.getAddress());
		Thread.currentThread().join();
	}
}
