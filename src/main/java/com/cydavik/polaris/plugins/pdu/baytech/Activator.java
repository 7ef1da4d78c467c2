package com.cydavik.polaris.plugins.pdu.baytech;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.core.AbstractSnmpActivator;

import org.osgi.framework.BundleContext;

/**
 * Plugin bundle entry point; SNMP setup and teardown come from the base class.
 */
public class Activator extends AbstractSnmpActivator {
	private static final String LOG4J_CATEGORY = "Polaris.Baytech.Plugin";
	@Override
	public void start(BundleContext context) throws Exception {	
		// The prefix pushed here is popped in the finally block, even when activateSnmp throws.
		ThreadLogger.pushPrefix(Activator.LOG4J_CATEGORY);
		try {
			ThreadLogger.getLogger(this.getClass()).info("Baytech Plugin Activating");
			
			/* activate SNMP support as configured */
			activateSnmp();

			ThreadLogger.getLogger(this.getClass()).info("Baytech Plugin Activated");
		} finally {
			ThreadLogger.popPrefix();
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Same push/pop pairing as start, so a failing deactivateSnmp still pops the prefix.
		ThreadLogger.pushPrefix(Activator.LOG4J_CATEGORY);
		try {
			ThreadLogger.getLogger(this.getClass()).info("Baytech Plugin Deactivating");

			/* deactivate SNMP support as configured */
			deactivateSnmp();
			
			ThreadLogger.getLogger(this.getClass()).info("Baytech Plugin Deactivated");
		} finally {
			ThreadLogger.popPrefix();
		}
	}
}
