/*
 * Decides whether a device reached over SNMP is a Baytech PDU and, if so, which model it is.
 * discover looks up SNMP credentials, trying SNMPv3 before SNMPv1, and resolves the proxy index.
 * It then asks BaytechDataCollector for a map of discovery values and classifies the device from
 * the sysobjectID entry of that map. Each exit returns a DiscoverResults whose status and
 * operational state give the reason discovery stopped: no credentials, no contact, unclassified,
 * missing model, or success with the model name. The log prefix pushed on entry is popped in a
 * finally block on every path.
 */
package com.cydavik.polaris.plugins.pdu.baytech;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Constants;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.core.AbstractPduDiscovery;

import java.util.Map;

/**
 * Discover Baytech devices
 *
 */
public class Discovery extends AbstractPduDiscovery {
	private static final String LOG4J_CATEGORY = "Polaris.Baytech.Plugin";
	
	/**
	 * Compared as a plain string prefix against dotted object identifiers, both in
	 * supportsSystemObjectId and in isBaytech.
	 */
	private static final String BAYTECH_SYSTEM_OID_PREFIX = "1.3.6.1.4.1.4779"; 

	@Override
	public boolean requiresSnmpProtocol() {
		return true;
	}

	public boolean supportsSystemObjectId ( final String sysObjectId )
	{
		// A null sysObjectId throws NullPointerException here rather than returning false.
		if ( sysObjectId.startsWith(BAYTECH_SYSTEM_OID_PREFIX) ) {
			return true;
		}
		return false;
	}
	
	@Override
	public DiscoverResults discover(Identity root, String sysObjectId)  {
		ThreadLogger.pushPrefix(Discovery.LOG4J_CATEGORY);
		try {			
			ThreadLogger log = ThreadLogger.getLogger(this.getClass());
			if (log.isInfoEnabled()) {
				log.info("discover: " + Discovery.class.getName() + ".discover() for target "
						+ root.toString() + " : " + AbstractIdentityFactory.getInstance().getIpAddress(root));
			}
	
			AccountFactory accountFactory = AbstractAccountFactory.getInstance();
			Credentials deviceCredentials = null;
	
			try {
				deviceCredentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3, root);
				if (deviceCredentials == null) {
					// fall back to SNMPv1
					if (log.isDebugEnabled()) {
						log.debug("Failed to find SNMPv3 credentials for " + root + " falling back to SNMPv1");
					}
					deviceCredentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP, root);
					// An SNMPv1 account with no user name counts as no credentials at all, so it
					// ends in Failed_NoCredentials with NOAUTH, the same as a missing account.
					if (deviceCredentials == null || deviceCredentials.getUserName() == null) {
						log.warn("The SNMPv1 credentials were null");
						deviceCredentials = null;
					}
				}
				if (deviceCredentials == null) {
					log.error("Failed to retrieve computer system info via SNMP, reason: Failed to retrieve credentials");
					return new DiscoverResults(Constants.DiscoverStatusEnum.Failed_NoCredentials, false,
							null, OperationalStatusTypes.NOAUTH);
				}
				log.info("discover: successfully retrieved SNMP credentials for system " + root.toString());
			} catch (PluginApiPersistenceException e) {
				log.error("PersistenceException while attempting to perform discovery of system "
						+ root.toString(), e);
				// A persistence failure during the credential lookup is reported the same way as
				// missing credentials.
				return new DiscoverResults(Constants.DiscoverStatusEnum.Failed_NoCredentials, false,
						null, OperationalStatusTypes.NOAUTH);
			}
	
			IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
			BaytechDataCollector collector = new BaytechDataCollector();
			
			Integer proxyPort = identityFactory.getProxyIndex(root);
			if ( proxyPort == null ) {
				// An identity with no proxy index defaults to index 1. An explicit index of 0 or
				// below ends discovery with Failed and NOCONTACT before any collection is tried.
				proxyPort = new Integer(1);
			}
			else if ( proxyPort.intValue() < 1 ) {
				log.warn("discover: proxy identifier is not available or is less than 1, can't be an Baytech PDU...");
				return new  DiscoverResults(Constants.DiscoverStatusEnum.Failed, false, null, OperationalStatusTypes.NOCONTACT);
			}
			
			if ( log.isDebugEnabled() ) {
				log.debug("discover: proxy identifier=" +  proxyPort);
			}
			Map<String, String> values = collector.getDiscoveryInfo(AbstractIdentityFactory.getInstance().getIpAddress(root), deviceCredentials, proxyPort );
			if (log.isDebugEnabled()) {
				log.debug("discover: back from BaytechDataCollector.getDiscoveryInfo()...");
			}
			
			if ( values == null || values.isEmpty() ) {
				// A null or empty map from the collector is read as the device not answering,
				// hence NOCONTACT rather than a classification failure.
				return new DiscoverResults(Constants.DiscoverStatusEnum.Failed, false, null, OperationalStatusTypes.NOCONTACT);
			}

			else if ( isBaytech(values) ) {
				log.info("discover: Found a Baytech Device at IP address " + identityFactory.getIpAddress(root));
				
				String modelName = values.get(BaytechDataCollector.KEY_BAYTECH_PRODUCT_MODEL);
				if (modelName == null) {
					log.info("discover:  Model Name not Found");
					// The device was reached and classified, so the operational state stays OK
					// even though discovery fails for lack of a model name.
					return new  DiscoverResults(Constants.DiscoverStatusEnum.Failed, false, null, OperationalStatusTypes.OK);
				}
				log.info("discover: Retrieved model name=" + modelName);
				
				// we are all set...
				return new  DiscoverResults(Constants.DiscoverStatusEnum.Success, true, modelName, OperationalStatusTypes.OK);
			}
			else {
				log.warn("discover: Manufacturer id unavailable, unable to classify system.");
				return new DiscoverResults(Constants.DiscoverStatusEnum.Failed, false, null, OperationalStatusTypes.OK);
			}
		}
		finally {
			ThreadLogger.popPrefix();			
		}
	}

	private boolean isBaytech(Map<String, String> values) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		
		if (log.isDebugEnabled()) {
			log.debug("isBaytech: Map values: ");
			for (String key : values.keySet()) {
				log.debug("          " + key + "=" + values.get(key));
			}
		}

		// The key is matched exactly, case included; a map without it, or with an identifier
		// outside the prefix, is classified as not Baytech and discover returns Failed with OK.
		if (values.containsKey("sysobjectID")) {
			String retrievedSysObjId = values.get("sysobjectID");
			if (retrievedSysObjId.startsWith(BAYTECH_SYSTEM_OID_PREFIX)) {
				return true;
			}
		}

		return false;
	}
}
