/*
 * Writes user-chosen names for a Baytech PDU, its outlets and its environmental sensors to the
 * device over SNMP. Each method finds the target from an Identity through the IdentityFactory
 * singleton. The outlet and sensor paths look for SNMPv3 credentials first and fall back to plain
 * SNMP. The PDU name is written with the inherited setOctetString, outlet names are handed to a
 * new BaytechDataCollector, and sensor names are written here with getSnmpUtils() and then read
 * back to confirm the agent kept them. The outlet and sensor renames push the plugin's logging
 * prefix on entry and pop it in a finally block.
 */
package com.cydavik.polaris.plugins.pdu.baytech;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpErrorUtils;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.utils.AbstractSnmpMetaData;

import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.List;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class MetaData extends AbstractSnmpMetaData
{
    /**
     * PowerControl uses the same category string. It is pushed as the ThreadLogger prefix so this
     * thread's messages are grouped under the plugin while a request runs.
     */
    private static final String LOG4J_CATEGORY = "Polaris.Baytech.Plugin";

    /**
     * Creates a new instance of class MetaData
     */
    public MetaData()
    {
        // Builds the SnmpUtils from the session held by the Activator's session manager, so the
        // Activator instance must already be set up with a session when this object is created.
        super(new SnmpUtils(Activator.getInstance().getSnmpSessionManager().getSnmpSession()), LOG4J_CATEGORY);
    }

    /**
     * Writes the name as an octet string to the product-name object, indexed by the identity's
     * proxy index. Persistence and action failures come from the factory lookup and from
     * setOctetString.
     */
    public void setPduName(Identity identity, String name)
        throws PluginApiPersistenceException, PluginApiActionException
    {
        IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
        Integer proxyId = identityFactory.getProxyIndex(identity);
        // With no proxy index stored, index 1 is used. For example, a stored index of 3 writes to
        // the product-name OID with .3 appended.
        if (proxyId == null)
            proxyId = 1;

        // A fresh OID is built from the collector's base so the index is appended to this local
        // object.
        OID pduNameOid = new OID(BaytechDataCollector.VB_BAYTECH_PRODUCT_NAME.getOid());
        pduNameOid.append(proxyId);

        setOctetString(identity, pduNameOid, name);
    }

    /**
     * Returns whatever BaytechDataCollector.setOutletName reports. SNMP protocol and unknown-host
     * failures are logged and rethrown as PluginApiActionException, and missing credentials raise
     * PluginApiPersistenceException.
     */
    public boolean setOutletName(Identity identity, int outletId, String newName)
        throws PluginApiPersistenceException, PluginApiActionException
    {
        // The prefix is pushed before the try, so the finally below pops it on every exit,
        // including the IllegalArgumentException thrown by the range check.
        ThreadLogger.pushPrefix(LOG4J_CATEGORY);
        ThreadLogger log = ThreadLogger.getLogger(getClass());
        try {
            if (log.isDebugEnabled())
                log.debug("setOutletName: identity={0}, outletId={1}, newName={2}",
                    new Object[] {identity, outletId, newName});

            // Only outlet ids 1 to 99 pass. For example, 0 or 100 throws IllegalArgumentException
            // before any lookup or network traffic.
            if ((outletId <= 0) || (outletId >= 100))
                throw new IllegalArgumentException(MessageFormat.format("Specified outlet id ({0}) is not supported",
                    outletId));

            IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
            String ipAddress = identityFactory.getIpAddress(identity);
            Integer proxyPort = identityFactory.getProxyIndex(identity);
            // A missing proxy index falls back to 1, the same default setPduName and PowerControl
            // use.
            if (proxyPort == null)
                proxyPort = 1;
            log.info("setOutletName: resolved IP address {0} port {1} from identity",
                new Object[] {ipAddress, proxyPort});

            AccountFactory accountFactory = AbstractAccountFactory.getInstance();
            // SNMPv3 credentials take precedence. The plain SNMP lookup runs only when no SNMPv3
            // credential is stored for this identity.
            Credentials credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3, identity);
            if (credentials == null) {
                credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP, identity);
                if (credentials == null) {
                    log.error("Failed to set outlet name of pdu {0}, reason: Failed to retrieve SNMP credentials",
                        new Object[] {ipAddress});
                    // Missing credentials are an exception here, while the sensor rename reports
                    // the same case by returning false.
                    throw new PluginApiPersistenceException("Unable to retrieve SNMP credentials");
                }
            }

            // A new collector is created for each call, so nothing is kept between renames.
            BaytechDataCollector updater = new BaytechDataCollector();
            return updater.setOutletName(ipAddress, credentials, proxyPort, outletId, newName);
        }
        catch (SnmpProtocolException e) {
            log.error("Set outlet name request failed, reason: {0}", new Object[] {e.getLocalizedMessage()});
            throw new PluginApiActionException(e.getLocalizedMessage(), e);
        }
        catch (UnknownHostException e) {
            log.error("Set outlet name request failed, reason: {0}", new Object[] {e.getLocalizedMessage()});
            throw new PluginApiActionException(e.getLocalizedMessage(), e);
        }
        finally {
            // Balances the pushPrefix at the top of the method.
            ThreadLogger.popPrefix();
        }
    }

    /**
     * Returns true only when the read-back after the SET reports the requested name, either
     * exactly or right-padded with spaces to the returned length. It returns false when no
     * credentials exist, the name table is empty, sensorId is outside 1 to the row count, or the
     * read-back does not match.
     */
    public boolean setEnvironmentalSensorName(
            Identity identity,
            String sensorType,
            int sensorId,
            String sensorName
    ) throws PluginApiPersistenceException, PluginApiActionException
    {
        // The prefix pushed here is popped by the finally at the end of the method.
        ThreadLogger.pushPrefix(LOG4J_CATEGORY);
        final ThreadLogger log = ThreadLogger.getLogger(MetaData.class);

        if(log.isDebugEnabled())
            log.debug(MessageFormat.format(
                "Attempting to set the environmental sensor id({0,Number}) name({1}), sensor type({2})",
                sensorId, sensorName, sensorType));

        try {
            IdentityFactory idFactory = AbstractIdentityFactory.getInstance();
            String ipAddress = idFactory.getIpAddress(identity);

            //Determine the snmp credentials to use for the agent
            AccountFactory actFactory = AbstractAccountFactory.getInstance();
            Credentials credentials = actFactory.getCredentials(AccountFactory.AccountType.SNMPV3, identity);
            if(credentials == null) {
                credentials = actFactory.getCredentials(AccountFactory.AccountType.SNMP, identity);
                if(credentials == null) {
                    log.error("Failed to get the SNMPv3/SNMP credentials for {0}. Unable to preform the " +
                        "environmenal sensor renaming", new Object[]{ipAddress});
                    // Missing credentials are reported to the caller as false rather than thrown.
                    return false;
                }
            }

            try {
                if(log.isTraceEnabled())
                    log.trace("Contacting agent {0} for the tabular data at location {1}",
                        new Object[]{ipAddress, Capabilities.SBTA_MODULES_ENVIRONMENTAL_NAME});

                // Collects every row of the sensor name column. Each row's first binding carries
                // the full instance OID, which becomes the SET target, so the index never has to
                // be built by hand.
                List<VariableBinding[]> names = getSnmpUtils().collectTabularDataAllRows(ipAddress, credentials,
                    new OID[]{Capabilities.SBTA_MODULES_ENVIRONMENTAL_NAME});

                if(log.isDebugEnabled() && names != null)
                    log.debug(MessageFormat.format("There were {0,Number} rows of tabular data at OID({1})",
                        names.size(), Capabilities.SBTA_MODULES_ENVIRONMENTAL_NAME));

                /*We can determine if the ipDU has any environmental sensor by
                  checking the returned tabular data from the 'name' column */
                if(names != null && !names.isEmpty()) {
                    //Tabular data comes back as row based. Our sensor Ids are column based.
                    if(sensorId >= 1 && sensorId <= names.size()) {
                        // Sensor ids are 1-based row positions: id 1 uses row 0.
                        OID instance = names.get(sensorId - 1)[0].getOid();
                        // Sensor ids map to row positions, so sensorId 2 on a three-row table uses
                        // row 1's OID, and sensorId 0 or 4 goes to the warning branch. The same
                        // OctetString is sent and later compared against the read-back.
                        OctetString newName = new OctetString(sensorName);
                        if(log.isTraceEnabled())
                            log.trace("Invoking SNMP SET on target({0}) using OID({1}) with the value \"{2}\"",
                                new Object[]{ipAddress, instance, newName});

                        // Writes the new name to the instance OID taken from the table walk.
                        getSnmpUtils().setOidValue(ipAddress, credentials, instance, newName);

                        try {
                            // Waits half a second between the SET and the read-back. An
                            // interruption is only logged and verification still goes ahead.
                            Thread.sleep(500);
                        }
                        catch(InterruptedException ie) {
                            log.warn("Thread interrupted during sleep between set and get operations");
                        }

                        if(log.isTraceEnabled())
                            log.trace("Contacting the agent at {0} to verify that the name has changed at instance {1}",
                                new Object[]{ipAddress, instance});

                        // Reads the same instance back, passing the OID's length as the last
                        // argument.
                        Variable var = getSnmpUtils().getOidValue(ipAddress, credentials, instance, instance.size());
                        //Validate that the set made it to persistent storage
                        if(var != null) {
                            if(log.isTraceEnabled()){
                                log.trace(MessageFormat.format(
                                    "Validation response: isOctetString? {0}, Syntax: {2,Number}, Value \"{1}\"",
                                    var.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING,
                                    var.toString(), var.getSyntax()));
                            }
                            // OctetString equality compares type and bytes, so an exact match
                            // needs an octet string with the same content.
                            if(var.equals(newName))
                                return true;
                            else {
                                if(log.isTraceEnabled()) {
                                    log.trace("The resulting octet string did not validate, attempting padding " +
                                        "validation if the return variable is an octet string");
                                    log.trace("The returned variable is type {1} ({0,Number}) with a value of \"{2}\"",
                                        new Object[]{var.getSyntax(), var.getSyntaxString(), var.toString()});
                                }
                                //If this was an octetstring we may need to pad the new name out to the length
                                //of the returned value.
                                if(var.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING) {
                                    OctetString varos = (OctetString)var;
                                    // The padded comparison runs only when the returned string is
                                    // longer. For example, setting "Temp" and reading back "Temp"
                                    // plus two spaces (6 bytes) builds "Temp" plus two spaces,
                                    // which matches. A shorter or equal-length mismatch gets no
                                    // second try.
                                    if(varos.length() > newName.length()) {
                                        StringBuilder oss = new StringBuilder(varos.length()).append(newName.toString());
                                        for(int i = newName.length(), j = varos.length(); i < j; i++)
                                            oss.append(' ');

                                        if(var.equals(new OctetString(oss.toString())))
                                            return true;
                                    }
                                }
                            }
                            // Reached after any failed comparison, including a reply that is not
                            // an octet string. Execution then falls through to return false.
                            log.warn("Attempted to set the environmental sensor name for {0} with sensorId({1,Number})"
                                + " which corresponds to OID({2}); requested name \"{3}\" but the agent is reporting " +
                                "\"{4}\"", new Object[]{ipAddress, sensorId, instance, sensorName, var});
                        }
                        else {
                            log.warn("Attempted to set the environmental sensor name for {0} with sensorId({1})" +
                                " which corresponds to OID({2}); the validation request returned a null value",
                                    new Object[]{ipAddress, sensorId, instance});
                        }
                    }
                    else {
                        log.warn("The sensorId({0,Number}) is larger than the number of sensor retreived from the " +
                            "target {1}", new Object[]{sensorId, ipAddress});
                    }
                }
                else {
                    log.warn("The agent({0}) did not return any tabular data at address {1}",
                        new Object[]{ipAddress, Capabilities.SBTA_MODULES_ENVIRONMENTAL_NAME});
                }

            } catch(SnmpProtocolException ex) {
                if(log.isDebugEnabled())
                    log.debug("An error occurred setting the sensor name for {0}, error: {1}",
                        new Object[]{ipAddress, ex.getMessage()});

                // The exception message is passed through SnmpErrorUtils.getI18nMessage, and the
                // localized text becomes the message of the wrapping PluginApiActionException.
                throw new PluginApiActionException(SnmpErrorUtils.getI18nMessage(ex.getMessage()).getMessage(), ex);
            }
            catch(UnknownHostException ex) {
                if(log.isDebugEnabled())
                    log.warn("An error occurred setting the sensor name for {0}, error: {1}",
                        new Object[]{ipAddress, ex.getMessage()});

                throw new PluginApiActionException(ex.getMessage(), ex);
            }

            // Shared exit for every non-matching, empty-table and out-of-range case that did not
            // return or throw earlier.
            return false;
        }
        finally {
            // Balances the pushPrefix at the top of the method.
            ThreadLogger.popPrefix();
        }
    }
}
