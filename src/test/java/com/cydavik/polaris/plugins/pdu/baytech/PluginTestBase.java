package com.cydavik.polaris.plugins.pdu.baytech;

import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractPduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

import standin.BaytechPduAgent;

/**
 * Joins the plugin as the host does: host records filled, the Activator started, and the PDU
 * stand-in serving the walk file on a free port of 127.0.0.1.
 */
public abstract class PluginTestBase {
	protected static final String ADDRESS = "127.0.0.1";
	protected static final Credentials COMMUNITY = new Credentials(BaytechPduAgent.DEFAULT_COMMUNITY);
	protected static final Path WALK_FILE = Paths.get(BaytechPduAgent.DEFAULT_WALK_FILE);

	protected BaytechPduAgent m_pdu;
	protected Activator m_activator;
	protected Identity m_identity;

	@Before
	public void startPluginAndPdu() throws Exception {
		// The factories are shared through getInstance, so identities, accounts and cached
		// descriptors from an earlier test are cleared.
		AbstractIdentityFactory.getInstance().clear();
		AbstractAccountFactory.getInstance().clear();
		AbstractPduDescriptorFactory.getInstance().clear();
		m_pdu = startPdu(WALK_FILE);
		// Reset before every test, because system properties outlive a test and PollerTest
		// shortens this one.
		System.setProperty(SnmpUtils.TIMEOUT_PROPERTY, "1000");
		m_identity = addPdu(1, COMMUNITY, "RPC3");
		m_activator = new Activator();
		m_activator.start(null);
	}

	@After
	public void stopPluginAndPdu() throws Exception {
		m_activator.stop(null);
		m_pdu.close();
	}

	/**
	 * Starts a PDU stand-in on a free port and points the SNMP port setting at it.
	 */
	protected static BaytechPduAgent startPdu(Path walkFile) throws Exception {
		// Port 0 lets the system choose a free port, and the chosen port is read back from
		// getAddress.
		BaytechPduAgent pdu = new BaytechPduAgent(0, walkFile, BaytechPduAgent.DEFAULT_COMMUNITY);
		System.setProperty(SnmpUtils.PORT_PROPERTY, String.valueOf(pdu.getAddress().getPort()));
		return pdu;
	}

	/**
	 * Records a PDU at ADDRESS behind the proxy index, with an SNMP account when credentials are
	 * given and the model when one is given.
	 */
	protected static Identity addPdu(Integer proxyIndex, Credentials credentials, String modelName) {
		// Every identity shares ADDRESS, so identities differ only in proxy index, account and
		// model.
		Identity identity = AbstractIdentityFactory.getInstance().addIdentity(ADDRESS, proxyIndex);
		if (credentials != null)
			AbstractAccountFactory.getInstance().setCredentials(identity, AccountFactory.AccountType.SNMP, credentials);
		if (modelName != null)
			AbstractIdentityFactory.getInstance().setModelName(identity, modelName);
		return identity;
	}

	/**
	 * @return the value the PDU stand-in holds for the object
	 */
	protected Variable readFromPdu(String oid) throws Exception {
		OID object = new OID(oid);
		// Reads through the plugin's own session, so it works only while the Activator is started.
		return new SnmpUtils(m_activator.getSnmpSessionManager().getSnmpSession()).getOidValue(ADDRESS, COMMUNITY, object, object.size());
	}
}
