/*
 * Switches a Baytech PDU outlet off or on, or power-cycles it, over SNMP. doOutletStateChange
 * finds the target address and proxy index from the Identity and picks SNMPv3 credentials, falling
 * back to plain SNMP. It then sends the request through a BaytechDataCollector and uses that same
 * collector to read the outlet state back. An off or on request is checked with a single read and
 * fails with PluginApiActionException if the outlet is not in the matching immediate state. A
 * cycle request finishes once the SET succeeds. The logging prefix pushed on entry is popped in
 * the outer finally.
 */
package com.cydavik.polaris.plugins.pdu.baytech;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.core.IPduPowerControl;

import java.net.UnknownHostException;

public class PowerControl implements IPduPowerControl
{
    /**
     * This is the same category string MetaData uses. It is pushed as the ThreadLogger prefix for
     * the length of the request.
     */
    private static final String LOG4J_CATEGORY = "Polaris.Baytech.Plugin";

    private static final long MAX_CYCLE_OPERATION_WAIT = 15000;

    /**
     * Returns normally after a successful cycle SET, or after an off or on SET whose read-back
     * matched. Credential problems throw PluginApiPersistenceException, and SNMP or validation
     * failures throw PluginApiActionException.
     */
    public void doOutletStateChange(Identity identity, int outletId, int requestedState)
        throws PluginApiPersistenceException, PluginApiActionException
    {
        ThreadLogger.pushPrefix(LOG4J_CATEGORY);

        Integer proxyPort = AbstractIdentityFactory.getInstance().getProxyIndex(identity);
        // A missing proxy index falls back to 1, the same default MetaData uses.
        if (proxyPort == null)
            proxyPort = 1;

        try {
            ThreadLogger log = ThreadLogger.getLogger(getClass());
            if (log.isDebugEnabled())
                log.debug("doOutletStateChange: identity=" + identity + ", outletId=" + outletId +
                    ", requestedState=" + requestedState);

            String ipAddress = AbstractIdentityFactory.getInstance().getIpAddress(identity);
            // The address is checked before the outlet id, so a PDU with no address fails here
            // whatever outlet is asked for.
            if (ipAddress == null)
                throw new IllegalArgumentException("Failed to retrieve IP address of target PDU");

            // Only outlet ids 1 to 99 pass. For example, 0 or 100 throws IllegalArgumentException.
            if ((outletId <= 0) || (outletId >= 100))
                throw new IllegalArgumentException("Specified outlet id (" + outletId + ") is not supported");

            //
            // retrieve credentials from identity to communicate with the PDU
            //
            AccountFactory accountFactory = AbstractAccountFactory.getInstance();
            Credentials credentials = null;
            // SNMPv3 is preferred. The SNMP lookup runs only when the SNMPv3 lookup returns null.
            try {
                // first check for SNMPv3 credential, and if none found check for SNMP credential
                credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3, identity);
                if (credentials == null)
                    credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP, identity);
            }
            catch (PluginApiPersistenceException e) {
                log.error("PluginApiPersistenceException while attempting to retreive PDU " + AccountFactory.AccountType.SNMP + " " +
                    "credentials", e);
                // The persistence failure is logged and rethrown as a new
                // PluginApiPersistenceException that keeps the original as its cause.
                throw new PluginApiPersistenceException(e.getMessage(), e);
            }

            // Finding neither credential type is also a persistence failure, and the message names
            // the IP address.
            if (credentials == null) {
                log.error("Failed to perform poll of system " + identity.toString() + " reason: Failed to retrieve " +
                    "credentials");
                throw new PluginApiPersistenceException("Failed to retrieve credentials for " + ipAddress);
            }
            else
                log.info("doOutletStateChange: successfully retrieved credentials for system " + identity.toString());

            //
            // SNMP SET the PDU (0 = off, 1 = on, 2 = cycle)
            //
            int requestedOutletState = BaytechDataCollector.REQ_OUTLET_OFF;
            // Maps the caller's value onto the collector's request constants. A value matching
            // none of the three cases keeps the OFF default, so OFF is what gets sent.
            switch (requestedState)
            {
            case BaytechDataCollector.REQ_OUTLET_OFF:
                requestedOutletState = BaytechDataCollector.REQ_OUTLET_OFF;
                break;
            case BaytechDataCollector.REQ_OUTLET_ON:
                requestedOutletState = BaytechDataCollector.REQ_OUTLET_ON;
                break;
            case BaytechDataCollector.REQ_OUTLET_CYCLE:
                requestedOutletState = BaytechDataCollector.REQ_OUTLET_CYCLE;
                break;
            }
            BaytechDataCollector collector = new BaytechDataCollector();
            // Unknown-host and SNMP protocol failures of the SET are logged and wrapped as
            // PluginApiActionException, and the read-back is skipped.
            try
            {
                collector.setOutletState(ipAddress, credentials, proxyPort, outletId, requestedOutletState);
                if (log.isDebugEnabled())
                    log.debug("doOutletStateChange: power state change succeeded!");
            }
            catch (UnknownHostException e)
            {
                log.error("Outlet power state change failed, reason: " + e.getLocalizedMessage());
                throw new PluginApiActionException(e.getLocalizedMessage(), e);
            }
            catch (SnmpProtocolException e)
            {
                log.error("Outlet power state change failed, reason: " + e.getLocalizedMessage());
                throw new PluginApiActionException(e.getLocalizedMessage(), e);
            }

            //
            // check for power state change success...
            //
            if (log.isDebugEnabled())
                log.debug("requestPowerStateChange: verifying new outlet state...");

            //
            // poll to verify power state change was success
            //
            long startMillis = System.currentTimeMillis();
            // The loop ends by setting done or by throwing. For OFF and ON the first read decides
            // the outcome, so a mismatch is not retried.
            boolean done = false;
            while (!done)
            {
                // the cycle state is not verified
                if (requestedState == BaytechDataCollector.REQ_OUTLET_CYCLE)
                {
                    // A cycle request counts as complete as soon as the SET returns, and no state
                    // is read.
                    done = true;
                    break;
                }

                if (log.isDebugEnabled())
                    log.debug("doOutletStateChange: retrieving outlet state from target via SNMP...");

                // Each pass through the loop makes one SNMP GET of the outlet's current state.
                int outletState = collector.getOutletState(ipAddress, credentials, proxyPort, outletId);

                // The log labels every state other than the immediate-on constant as OFF, so the
                // numeric value in the error messages below is the exact one.
                if (log.isDebugEnabled())
                    log.debug("doOutletStateChange: current state for outlet " + outletId +
                        ": " + (outletState == BaytechDataCollector.OUTLET_STATE_IMMEDIATE_ON ? "ON" : "OFF"));

                switch (requestedState)
                {
                case BaytechDataCollector.REQ_OUTLET_OFF:
                {
                    if (log.isDebugEnabled())
                        log.debug("doOutletStateChange: requested state OFF...");
                    // Any state other than the immediate-off constant fails validation. The thrown
                    // exception carries the key SNMP_ERROR_POWER_CONTROL_STATE_VALIDATION_FAILED
                    // as its message.
                    if (outletState != BaytechDataCollector.OUTLET_STATE_IMMEDIATE_OFF)
                    {
                        log.error("doOutletStateChange: Outlet " + outletId +
                            " state is " + outletState + ", but should be " + BaytechDataCollector.OUTLET_STATE_IMMEDIATE_OFF);
                        Exception e = new SnmpProtocolException("SNMP_ERROR_POWER_CONTROL_STATE_VALIDATION_FAILED");
                        throw new PluginApiActionException(e.getMessage(), e);
                    }
                    else
                        done = true;
                    break;
                }
                case BaytechDataCollector.REQ_OUTLET_ON:
                {
                    if (log.isDebugEnabled())
                        log.debug("doOutletStateChange: requested state ON...");
                    // Any state other than the immediate-on constant fails the same way as the OFF
                    // check above.
                    if (outletState != BaytechDataCollector.OUTLET_STATE_IMMEDIATE_ON)
                    {
                        log.error("doOutletStateChange: Outlet " + outletId +
                            " state is " + outletState + ", but should be " + BaytechDataCollector.OUTLET_STATE_IMMEDIATE_ON);
                        Exception e = new SnmpProtocolException("SNMP_ERROR_POWER_CONTROL_STATE_VALIDATION_FAILED");
                        throw new PluginApiActionException(e.getMessage(), e);
                    }
                    else
                        done = true;
                    break;
                }
                case BaytechDataCollector.REQ_OUTLET_CYCLE:
                {
                    if (log.isDebugEnabled())
                        log.debug("doOutletStateChange: requested state CYCLE...");
                    if (outletState == BaytechDataCollector.OUTLET_STATE_IMMEDIATE_ON)
                    {
                        if (log.isDebugEnabled())
                            log.debug("doOutletStateChange: outlet is ON, looks like we're done...");
                        done = true;
                    }
                    else
                    {
                        if (log.isDebugEnabled())
                            log.debug("doOutletStateChange: outlet is not yet ON, checking if we can wait any longer...");
                        // give it a little time, but if outlet has not come back ON by now we will assume something is
                        // wrong...
                        if ((System.currentTimeMillis() - startMillis) > MAX_CYCLE_OPERATION_WAIT)
                        {
                            log.error("doOutletStateChange: Outlet " + outletId + " state is " + outletState +
                                ", but should be " + BaytechDataCollector.OUTLET_STATE_IMMEDIATE_ON + " following cycle operation.");
                            Exception e = new SnmpProtocolException("SNMP_ERROR_POWER_CONTROL_STATE_VALIDATION_FAILED");
                            throw new PluginApiActionException(e.getMessage(), e);
                        }
                        else
                        {
                            try
                            {
                                if (log.isDebugEnabled())
                                    log.debug("doOutletStateChange: sleeping for 3 seconds before rechecking outlet state...");
                                Thread.sleep(3000);
                            }
                            catch (InterruptedException e)
                            {
                                // ignore
                            }
                        }
                    }
                    break;
                }
                }
            }
        }
        finally {
            // Pops the prefix on every exit from the try, including the validation and credential
            // exceptions.
            ThreadLogger.popPrefix();
        }
    }

}
