/*
 * Polls a power distribution unit and returns its state as a PduDescriptor inside PollResults.
 * doPoll resolves the unit's address, model name and SNMPv3-or-SNMP credentials, gets a descriptor
 * from getDynamicPduDescriptor, then runs a data collector for system, line, outlet and
 * environmental data and writes the results into that descriptor through the populate methods.
 * getDynamicPduDescriptor starts from a static XML descriptor chosen by getStaticPduDescriptor.
 * Only when that descriptor is the default model does it query the unit itself and add inlets,
 * outlets and probes through the add methods, so the populate step later has meters to fill. Each
 * public entry pushes a logging prefix and pops it in finally, and doPoll brackets its work with a
 * shared throttler's start and end calls.
 */
package com.cydavik.polaris.plugins.pdu.baytech;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.ActivePowerMeter;
import com.cydavik.polaris.data.pdudescriptor.ApparentPowerMeter;
import com.cydavik.polaris.data.pdudescriptor.CurrentMeter;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbe;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbeMeters;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbes;
import com.cydavik.polaris.data.pdudescriptor.HumidityMeter;
import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.InletMeters;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.InletPoleMeters;
import com.cydavik.polaris.data.pdudescriptor.InletPoles;
import com.cydavik.polaris.data.pdudescriptor.Inlets;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.OutletSensors;
import com.cydavik.polaris.data.pdudescriptor.Outlets;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.PowerFactorMeter;
import com.cydavik.polaris.data.pdudescriptor.Property;
import com.cydavik.polaris.data.pdudescriptor.ReadingValue;
import com.cydavik.polaris.data.pdudescriptor.SwitchStateSensor;
import com.cydavik.polaris.data.pdudescriptor.TemperatureMeter;
import com.cydavik.polaris.data.pdudescriptor.WattHoursMeter;
import com.cydavik.polaris.data.pdudescriptor.types.InletType;
import com.cydavik.polaris.data.pdudescriptor.types.LineIdentifiers;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.OutletType;
import com.cydavik.polaris.data.pdudescriptor.types.PoleLabel;
import com.cydavik.polaris.data.pdudescriptor.utils.PduDescriptorHelper;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractPduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.ProxyPluginPollThrottler;
import com.cydavik.polaris.plugins.pdu.api.data.Constants;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;
import com.cydavik.polaris.plugins.pdu.core.AbstractPduPoller;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state; the only shared state is the static throttler, and collectors are
 * created fresh inside each call.
 */
public class Poller extends AbstractPduPoller {

    /**
     * Prefix pushed onto the thread logger at each public entry and popped in its finally block,
     * so log lines from nested calls carry it; getDynamicPduDescriptor calls
     * getStaticPduDescriptor, which pushes and pops its own copy.
     */
    private static final String LOG4J_CATEGORY = "Polaris.Baytech.Plugin";
    /**
     * Base name of the fallback XML resource under pduDescriptors/, used when no XML exists for
     * the polled model.
     */
    public static final String PDU_DEFAULT_MODEL_NAME = "Baytech-Default";

    /**
     * Static, so one throttler is shared by every Poller instance and thread; doPoll calls
     * startPoll before any device query and endPoll in finally, so each started poll is ended even
     * on an early return or an exception.
     */
    private static final ProxyPluginPollThrottler s_throttler = new ProxyPluginPollThrottler();

    /**
     * Returns a PollResults whose status records how far the poll got. Failed covers a missing
     * model name, a missing descriptor or a proxy index below 1, and Failed_NoCredentials covers
     * missing credentials. Success covers both a full poll and a unit that answers no system
     * query, which is marked LOSTCOMM instead.
     */
    @Override
    public PollResults doPoll(Identity identity) {
        ThreadLogger.pushPrefix(LOG4J_CATEGORY);
        PollResults pollResults = new PollResults();
        // Initial value only; every return path below overwrites it.
        pollResults.setPollStatus(Constants.PollStatusEnum.Unknown);
        // Declared outside the try so the finally block can pass it to endPoll; it is still null
        // if getIpAddress throws.
        String ipAddress = null;

        try {
            IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
            ipAddress = identityFactory.getIpAddress(identity);

            ThreadLogger log = ThreadLogger.getLogger(this.getClass());
            if (log.isInfoEnabled())
                log.info("doPoll: " + Poller.class.getName() + ".doPoll() for target " + identity.toString() + " : " + ipAddress);

            // Entered once the address is known and before any device query.
            s_throttler.startPoll(ipAddress);

            // first, make sure we can get the pdu's model name
            String modelName = identityFactory.getModelName(identity);
            // No model name means no static XML can be chosen, so the poll ends without a
            // descriptor.
            if (modelName == null) {
                log.error("Failed to perform poll of system " + identity.toString() + " reason: Unable to retrieve model name");
                pollResults.setPollStatus(Constants.PollStatusEnum.Failed);
                return pollResults;
            }

            // Retrieve the credentials prior to retrieving the descriptor
            AccountFactory accountFactory = AbstractAccountFactory.getInstance();
            Credentials credentials = null;
            // SNMPv3 credentials are preferred, and plain SNMP is tried only when none are stored.
            // A persistence exception on either lookup is logged and leaves credentials null, so
            // it ends the poll the same way as missing credentials. An exception on the SNMPv3
            // lookup also skips the SNMP one.
            try {
                credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3, identity);
                if (credentials == null) {
                    credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP, identity);
                }
            } catch (PluginApiPersistenceException e) {
                log.error("PluginApiPersistenceException while attempting to retreive PDU " + AccountFactory.AccountType.SNMP + " credentials", e);
            }
            if (credentials == null) {
                log.error("Failed to perform poll of system " + identity.toString() + " reason: Failed to retrieve credentials");
                pollResults.setPollStatus(Constants.PollStatusEnum.Failed_NoCredentials);
                return pollResults;
            }
            log.info("doPoll: successfully retrieved credentials for system " + identity.toString());

            // get dynamic PDU descriptor for downloaded or default PDU descriptor XML documents
            PduDescriptor pduDescriptor = getDynamicPduDescriptor(modelName, identity);
            // For a default-model unit, the call above already queried the device to shape inlets,
            // outlets and probes, so that unit is queried for system, line and outlet data twice
            // in one poll. A null here means no static descriptor, or, for a default model, no
            // credentials, identity factory or valid proxy index.
            if (pduDescriptor == null) {
                log.error("Failed to perform poll of system " + identity.toString() + " reason: Failed to retrieve system's PduDescriptor");
                pollResults.setPollStatus(Constants.PollStatusEnum.Failed);
                return pollResults;
            }
            if (log.isInfoEnabled()) {
                log.info("doPoll: Have base PDU descriptor, manufacturer: " + pduDescriptor.getUnit().getManufacturer() + ", model: " + pduDescriptor.getUnit().getModel());
            }

            BaytechDataCollector collector = new BaytechDataCollector();
            // A null proxy index means the unit is reached directly: index 1 is used for the
            // queries, but RPCConsoleConnected stays false so no proxy index is written to the
            // unit. A stored index is recorded on the unit.
            Integer proxyIndex = identityFactory.getProxyIndex(identity);
            boolean RPCConsoleConnected = true;
            if (proxyIndex == null) {
                proxyIndex = 1;
                RPCConsoleConnected = false;
            }
            // Zero and negative indexes are rejected, but the descriptor is still returned,
            // carrying the address and an UNKNOWN status.
            if (proxyIndex < 1) {
                log.error("Proxy Index with negative value Received ");
                pollResults.setPollStatus(Constants.PollStatusEnum.Failed);
                pduDescriptor.getUnit().setIpAddress(ipAddress);
                pduDescriptor.getUnit().setOperationalStatus(OperationalStatusTypes.UNKNOWN);
                pollResults.setPduDescriptor(pduDescriptor);
                return pollResults;
            }
            // start data collection
            // get system level info
            Map<String, String> collectedSystemInfo = collector.collectSystemLevelInfo(ipAddress, credentials, proxyIndex);

            // An unreachable unit is not a failed poll: the status is Success and the unit is
            // marked LOSTCOMM, with no readings populated.
            if (collectedSystemInfo == null || collectedSystemInfo.size() <= 0) {
                log.error("Failed to retrieve system level info from " + ipAddress);
                pollResults.setPollStatus(Constants.PollStatusEnum.Success);
                pduDescriptor.getUnit().setIpAddress(ipAddress);
                if (RPCConsoleConnected) {
                    pduDescriptor.getUnit().setProxyIndex(proxyIndex);
                }
                pduDescriptor.getUnit().setOperationalStatus(OperationalStatusTypes.LOSTCOMM);
                pollResults.setPduDescriptor(pduDescriptor);
                return pollResults;
            }

            // get line info
            InletData inletData = collector.getLineData(ipAddress, credentials, proxyIndex);
            // Line data is optional: without it an empty InletData is used, so populateInletInfo
            // finds no line currents and marks the pole current meters unavailable.
            if (inletData == null || inletData.size() == 0) {
                log.warn("Failed to retrieve line info from " + ipAddress + ", proceeding with populating PDU descriptor");
                inletData = new InletData();
            }

            // get outlet info
            Outlets collectedOutlets = collector.getOutlets(ipAddress, credentials, proxyIndex);
            // Missing outlets only skip outlet population. Unlike line data, no empty substitute
            // is made, and populatePduDescriptor checks for null.
            if (collectedOutlets == null) {
                log.warn("Failed to retrieve outlet info from " + ipAddress + ", proceeding with populating PDU descriptor");
            }

            // get env meter info
            EnvMeterTableCollector envMeterTableCollector = new EnvMeterTableCollector();
            // Probes are queried without the proxy index; a null list skips probe population.
            List<EnvMeterEntry> envMeters = envMeterTableCollector.collect(ipAddress, credentials);

            // populate unit info
            pduDescriptor.getUnit().setIpAddress(ipAddress);
            // Address and proxy index are set here. populatePduDescriptor then sets status OK,
            // poll time and the remaining unit fields.
            if (RPCConsoleConnected) {
                pduDescriptor.getUnit().setProxyIndex(proxyIndex);
            }
            populatePduDescriptor(identity, pduDescriptor, collectedSystemInfo, inletData, collectedOutlets, envMeters);

            pollResults.setPduDescriptor(pduDescriptor);
            pollResults.setPollStatus(Constants.PollStatusEnum.Success);
            log.info("Poll of PDU at " + ipAddress + " completed successfully.");
        } finally {
            // Runs on every exit, including the early returns above, so the throttler calls and
            // the log prefix stay paired.
            s_throttler.endPoll(ipAddress);
            ThreadLogger.popPrefix();
        }

        return pollResults;
    }

    // Readings-only polls are not supported by this plugin
    @Override
    public PollResults doReadingsOnlyPoll(Identity identity) {

        ThreadLogger log = ThreadLogger.getLogger(Poller.class);
        log.error("Plugin does not support 'readings-only' polls");
        // Callers receive null rather than a PollResults carrying a status.
        return null;

    }

    /**
     * Resolves the static descriptor for a model in three steps: the factory's cache, then the
     * resource pduDescriptors/<model>.xml, then the default model's XML. A stream that is found
     * goes to updateStaticPduDescriptorCacheFromStream under the requested model name, not the
     * default name, and that result is returned. It returns null when the cache has no entry and
     * neither resource exists.
     */
    public PduDescriptor getStaticPduDescriptor(String modelName) {
        ThreadLogger.pushPrefix(LOG4J_CATEGORY);
        try {
            PduDescriptor pduDescriptor;
            ThreadLogger log = ThreadLogger.getLogger(this.getClass());
            PduDescriptorFactory descriptorFactory = AbstractPduDescriptorFactory.getInstance();
            pduDescriptor = descriptorFactory.getCachedStaticPduDescriptor(modelName);
            if (pduDescriptor == null) {
                // Path is resolved against the class loader root; a model name M yields
                // pduDescriptors/M.xml.
                InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("pduDescriptors/" + modelName + ".xml");
                if (inputStream == null) {
                    log.info("Plugin does not contain a PDU descriptor XML document for model " + modelName + ", checking for default descriptor");
                    inputStream = this.getClass().getClassLoader().getResourceAsStream(
                            "pduDescriptors/" + PDU_DEFAULT_MODEL_NAME + ".xml");
                    if (inputStream == null) {
                        log.error("Plugin does not contain a PDU descriptor XML document for model " + PDU_DEFAULT_MODEL_NAME);
                    } else {
                        log.warn("Using default PDU descriptor for PDU model " + modelName);
                    }
                }

                // The default stream is also passed with the polled model name, so later lookups
                // for that model are made under the same name.
                if (inputStream != null)
                    pduDescriptor = AbstractPduDescriptorFactory.getInstance().updateStaticPduDescriptorCacheFromStream(modelName, inputStream);
            }

            // A default descriptor takes the polled model name, so a unit with no model-specific
            // XML still reports its real model. Only this call's own descriptor changes; the
            // cache hands each caller a new one.
            if (pduDescriptor != null && pduDescriptor.getUnit().isIsDefaultModel()) {
                pduDescriptor.getUnit().setModel(modelName);
            }
            return pduDescriptor;
        } finally {
            ThreadLogger.popPrefix();
        }
    }

    /**
     * Builds the descriptor that doPoll fills. A model-specific static descriptor is returned
     * unchanged. A default one is shaped to the unit by querying it: its inlets are replaced with
     * one collected inlet, its outlets with the collected outlets when there are any, and its
     * probes when any are found. It returns null when no static descriptor, credentials, identity
     * factory or valid proxy index is available, but returns the unshaped default descriptor when
     * system info cannot be read.
     */
    public PduDescriptor getDynamicPduDescriptor(String modelName, Identity identity) {
        ThreadLogger.pushPrefix(LOG4J_CATEGORY);
        try {
            PduDescriptor pduDescriptor;

            // get static PDU descriptor for downloaded or default PDU descriptor XML documents
            ThreadLogger log = ThreadLogger.getLogger(this.getClass());
            if (log.isDebugEnabled())
                log.debug("getDynamicPduDescriptor: model name: " + modelName);
            pduDescriptor = getStaticPduDescriptor(modelName);
            if (pduDescriptor == null) {
                log.error("Failed to unmarshall static PDU descriptor XML file for model: " + modelName);
                return null;
            }
            log.info("doPoll: Have static PDU descriptor, manufacturer: " + pduDescriptor.getUnit().getManufacturer() + ", model: "
                    + pduDescriptor.getUnit().getModel());

            if (log.isDebugEnabled())
                log.debug("getDynamicPduDescriptor: successfully generated base pdu descriptor...");

            // we only need to continue building the dynamic PDU
            // descriptor if the static PDU descriptor is the default
            if (!pduDescriptor.getUnit().isIsDefaultModel())
                return pduDescriptor;

            AccountFactory accountFactory = AbstractAccountFactory.getInstance();
            Credentials credentials = null;
            // Same SNMPv3-then-SNMP lookup as doPoll. This public method fetches its own
            // credentials rather than receiving them.
            try {
                credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3, identity);
                if (credentials == null) {
                    credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP, identity);
                }
            } catch (PluginApiPersistenceException e) {
                log.error("PluginApiPersistenceException while attempting to retrieve PDU " + AccountFactory.AccountType.SNMP + " credentials", e);
            }
            if (credentials == null) {
                log.error("Failed to retrieve credentials.");
                return null;
            }
            if (log.isInfoEnabled()) {
                log.info("getDynamicPduDescriptor: successfully retrieved credentials for system " + identity.toString());
            }

            IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
            if (identityFactory == null) {
                log.error("Failed to get IdentityFactory");
                return null;
            }

            String ipAddress = identityFactory.getIpAddress(identity);
            Integer proxyIndex = identityFactory.getProxyIndex(identity);

            BaytechDataCollector collector = new BaytechDataCollector();

            // A null index defaults to 1 as in doPoll; nothing is recorded on the unit here.
            if (proxyIndex == null) {
                proxyIndex = 1;
            }
            if (proxyIndex < 1) {
                log.error("Proxy Index with negative value Received ");
                return null;
            }
            Map<String, String> collectedSystemInfo = collector.collectSystemLevelInfo(ipAddress, credentials, proxyIndex);

            if (collectedSystemInfo == null || collectedSystemInfo.size() <= 0) {
                // can't easily proceed with dynamic PDU descriptor generation
                log.error("getDynamicPduDescriptor: Failed to retrieve system level information via SNMP.");
                return pduDescriptor;
            }

            // get line info
            InletData inletData = collector.getLineData(ipAddress, credentials, proxyIndex);
            if ((inletData == null) || inletData.size() == 0) {
                log.warn("Failed to retrieve line info from " + ipAddress + ", proceeding with populating PDU descriptor");
                inletData = new InletData();
            }

            // get outlet info
            Outlets collectedOutlets = collector.getOutlets(ipAddress, credentials, proxyIndex);
            // Empty outlets are tolerated; addOutletsToDynamicPduDescriptor then leaves the
            // outlets from the XML in place.
            if ((collectedOutlets == null) || (collectedOutlets.getOutletCount() == 0)) {
                log.warn("Failed to retrieve outlet info from " + ipAddress + ", proceeding with dynamic PDU descriptor generation");
            }

            if (log.isInfoEnabled()) {
                log.info("getDynamicPduDescriptor: Have static PDU descriptor, manufacturer: " + pduDescriptor.getUnit().getManufacturer()
                        + ", model: " + pduDescriptor.getUnit().getModel());
                if (log.isDebugEnabled())
                    log.debug("getDynamicPduDescriptor: successfully generated base pdu descriptor...");
            }

            if (log.isDebugEnabled())
                log.debug("getDynamicPduDescriptor: adding inlets to dynamic PDU descriptor...");
            // Inlets are replaced before the phase step at the end, which receives the whole
            // descriptor after this change.
            addInletsToDynamicPduDescriptor(pduDescriptor, collectedSystemInfo, inletData);

            if (log.isDebugEnabled())
                log.debug("getDynamicPduDescriptor: adding outlets to dynamic PDU descriptor...");
            addOutletsToDynamicPduDescriptor(pduDescriptor, collectedOutlets);

            // get env meter info
            EnvMeterTableCollector envMeterTableCollector = new EnvMeterTableCollector();
            // A null or empty list leaves the probes from the XML untouched.
            List<EnvMeterEntry> envMeters = envMeterTableCollector.collect(ipAddress, credentials);

            addEnvMeterToDynamicPduDescriptor(pduDescriptor, envMeters);

            // if the PDU descriptor has no phase set, derive it from the inlet info
            if (pduDescriptor.getUnit().getPhase() == null) {
                pduDescriptor.getUnit().setPhase(AbstractPduDescriptorFactory.getInstance().determinePhaseTypeFromInletInfo(pduDescriptor));
            }

            return pduDescriptor;
        } finally {
            ThreadLogger.popPrefix();
        }
    }

    /**
     * Replaces the descriptor's probes with one probe per collected entry, in list order. Each
     * probe carries a temperature meter, a humidity meter, both or neither, according to the
     * entry's flags. Meters get two decimal digits and no readings; populateEnvMeters fills them
     * later by position.
     */
    private void addEnvMeterToDynamicPduDescriptor(PduDescriptor pduDescriptor, List<EnvMeterEntry> envMeterEntries) {
        ThreadLogger log = ThreadLogger.getLogger(this.getClass());

        if (envMeterEntries == null || pduDescriptor == null)
            return;

        if (envMeterEntries.size() > 0) {
            if (log.isDebugEnabled())
                log.debug("envMeterEntries Number = " + envMeterEntries.size());

            EnvironmentalProbes probes = new EnvironmentalProbes();

            for (EnvMeterEntry envMeterEntry : envMeterEntries) {
                EnvironmentalProbeMeters envProbeMeter = new EnvironmentalProbeMeters();
                if (envMeterEntry.isTempSensor()) {
                    TemperatureMeter temperatureMeter = new TemperatureMeter();
                    temperatureMeter.setDecimalDigits(2);
                    envProbeMeter.setTemperatureMeter(temperatureMeter);

                    if (log.isDebugEnabled())
                        log.debug("Added Temp EnvMeterEntry");
                }

                if (envMeterEntry.isHumiditySensor()) {
                    HumidityMeter humidityMeter = new HumidityMeter();
                    humidityMeter.setDecimalDigits(2);
                    envProbeMeter.setHumidityMeter(humidityMeter);

                    if (log.isDebugEnabled())
                        log.debug("Added Humidity EnvMeterEntry");
                }

                // Ordinal, name and label come straight from the entry; populateEnvMeters sets
                // them again on each poll.
                EnvironmentalProbe envProbe = new EnvironmentalProbe();
                envProbe.setOrdinal(envMeterEntry.getOrdinal());
                envProbe.setName(envMeterEntry.getName());
                envProbe.setLabel(envMeterEntry.getIdentifier());
                envProbe.setMeters(envProbeMeter);
                probes.addEnvironmentalProbe(envProbe);
            }

            pduDescriptor.setEnvironmentalProbes(probes);
        }
    }

    private void addInletsToDynamicPduDescriptor(PduDescriptor pduDescriptor, Map<String, String> collectedSystemInfo, InletData lineData) {
        Inlets inlets = new Inlets();

        Inlet inlet = new Inlet();

        inlet.setOrdinal(1);
        inlet.setLabel("I1");
        inlet.setType(InletType.UNKNOWN);

        InletPoles poles = new InletPoles();
        // Inlet meters exist only if a power value was collected, so populateInletInfo finds none
        // on a unit without one.
        if (collectedSystemInfo.get(BaytechDataCollector.KEY_UNIT_POWER) != null) {
            InletMeters iMeters = new InletMeters();

            ActivePowerMeter aMeter = new ActivePowerMeter();
            aMeter.setDecimalDigits(2);

            ApparentPowerMeter apMeter = new ApparentPowerMeter();
            apMeter.setDecimalDigits(2);

            PowerFactorMeter pfMeter = new PowerFactorMeter();
            pfMeter.setDecimalDigits(2);

            WattHoursMeter whMeter = new WattHoursMeter();
            // Watt-hours carry no decimals; populateInletInfo stores them as the collected
            // kilowatt-hours times 1000.
            whMeter.setDecimalDigits(0);

            iMeters.setActivePowerMeter(aMeter);
            iMeters.setApparentPowerMeter(apMeter);
            iMeters.setPowerFactorMeter(pfMeter);
            iMeters.setWattHoursMeter(whMeter);

            inlet.setMeters(iMeters);
        }

        int circuitNode = 1;

        if (lineData.getLineCurrent(1) != null) {
            // Each line pole gets one current meter with no readings; populateInletInfo fills it
            // from the same line current.
            InletPole pole = PduDescriptorHelper.createInletPole(1);
            circuitNode++;
            InletPoleMeters meters = new InletPoleMeters();
            CurrentMeter cMeter = PduDescriptorHelper.createCurrentMeter();

            meters.setCurrentMeter(cMeter);
            pole.setMeters(meters);
            poles.addPole(pole);
        }

        if (lineData.getLineCurrent(2) != null) {
            InletPole pole = PduDescriptorHelper.createInletPole(2);
            circuitNode++;
            InletPoleMeters meters = new InletPoleMeters();
            CurrentMeter cMeter = PduDescriptorHelper.createCurrentMeter();
            meters.setCurrentMeter(cMeter);
            pole.setMeters(meters);
            poles.addPole(pole);
        }

        if (lineData.getLineCurrent(3) != null) {
            InletPole pole = PduDescriptorHelper.createInletPole(3);
            circuitNode++;
            InletPoleMeters meters = new InletPoleMeters();
            CurrentMeter cMeter = PduDescriptorHelper.createCurrentMeter();
            meters.setCurrentMeter(cMeter);
            pole.setMeters(meters);
            poles.addPole(pole);
        }

        // add neutral
        InletPole pole = PduDescriptorHelper.createInletPole(circuitNode, PoleLabel.GND, LineIdentifiers.NEUTRAL);
        // The neutral is labelled GND and always added, even with no line poles; populateInletInfo
        // skips NEUTRAL and GND poles.
        poles.addPole(pole);

        inlet.setPoles(poles);
        inlets.addInlet(inlet);

        pduDescriptor.setInlets(inlets);
    }

    /**
     * Copies the ordinal, label and name of each collected outlet into a new Outlets set with type
     * UNKNOWN, replacing the descriptor's outlets. A switch-state sensor is added only where the
     * collected outlet has one, and it is created empty; populateOutletInfo copies the state
     * later.
     */
    private void addOutletsToDynamicPduDescriptor(PduDescriptor pduDescriptor, Outlets collectedOutlets) {
        ThreadLogger log = ThreadLogger.getLogger(this.getClass());
        // Null or empty input leaves the outlets from the XML in place.
        if (collectedOutlets == null || collectedOutlets.getOutletCount() == 0) {
            log.info("addOutletsToDynamicPduDescriptor: No collected outlet info to add, skipping...");
            return;
        }

        Outlets outlets = new Outlets();
        for (Outlet collectedOutlet : collectedOutlets.getOutlet()) {
            Outlet outlet = new Outlet();
            outlet.setOrdinal(collectedOutlet.getOrdinal());
            outlet.setLabel(collectedOutlet.getLabel());
            outlet.setType(OutletType.UNKNOWN);
            outlet.setName(collectedOutlet.getName());
            if ((collectedOutlet.getSensors() != null) && (collectedOutlet.getSensors().getSwitchStateSensor() != null)) {
                OutletSensors sensors = new OutletSensors();
                SwitchStateSensor sensor = new SwitchStateSensor();
                sensors.setSwitchStateSensor(sensor);
                outlet.setSensors(sensors);
            }

            outlets.addOutlet(outlet);
        }
        pduDescriptor.setOutlets(outlets);
    }

    /**
     * Writes one poll's collected values into the descriptor: the poll time as now, status OK, the
     * unit identity fields, then inlet, outlet and probe readings. A key absent from the map
     * leaves the matching unit field null.
     */
    private void populatePduDescriptor(Identity identity, PduDescriptor pduDescriptor, Map<String, String> collectedSystemInfo, InletData lineData,
            Outlets collectedOutlets, List<EnvMeterEntry> envMeters) {
        ThreadLogger log = ThreadLogger.getLogger(this.getClass());

        if (log.isDebugEnabled())
            log.debug("populatePduDescriptor: collected system info map: " + collectedSystemInfo);

        pduDescriptor.setPollTime(new Date());
        pduDescriptor.getUnit().setOperationalStatus(OperationalStatusTypes.OK);
        // The unit's property list is set to a list holding a single SNMP.ModelName property,
        // whose value is null if the model key was not collected.
        List<Property> properties = new ArrayList<Property>(1);
        Property model = new Property();
        model.setName("SNMP.ModelName");
        model.setValue(collectedSystemInfo.get(BaytechDataCollector.KEY_BAYTECH_PRODUCT_MODEL));
        properties.add(model);
        pduDescriptor.getUnit().setProperty(properties);
        pduDescriptor.getUnit().setName(collectedSystemInfo.get(BaytechDataCollector.KEY_UNIT_NAME));
        // These three are looked up by the standard SNMP system group names, while the other
        // fields use the collector's key constants.
        pduDescriptor.getUnit().setContact(collectedSystemInfo.get("sysContact"));
        pduDescriptor.getUnit().setLocation(collectedSystemInfo.get("sysLocation"));
        pduDescriptor.getUnit().setDescription(collectedSystemInfo.get("sysDescr"));
        pduDescriptor.getUnit().setFirmwareRevision(collectedSystemInfo.get(BaytechDataCollector.KEY_BAYTECH_FIRMWARE_VERSION));

        // Inlet population always runs, even on empty line data; the outlet and probe steps are
        // skipped when their input is null.
        populateInletInfo(collectedSystemInfo, lineData, pduDescriptor);

        if (collectedOutlets != null)
            populateOutletInfo(collectedOutlets, pduDescriptor);

        if (envMeters != null)
            populateEnvMeters(envMeters, pduDescriptor);
    }

    /**
     * Fills the descriptor's existing probes from the collected entries by position, so entry i
     * updates probe i. The entry's single value goes to the humidity meter, the temperature meter
     * or both, depending on which meters the probe has and which flags the entry sets. A
     * descriptor with no probes gets nothing filled.
     */
    private void populateEnvMeters(List<EnvMeterEntry> meterEntries, PduDescriptor pduDescriptor) {
        ThreadLogger log = ThreadLogger.getLogger(this.getClass());

        EnvironmentalProbes probes = pduDescriptor.getEnvironmentalProbes();

        if (probes == null)
            return;

        int probeIndex = 0;
        for (EnvMeterEntry envMeterEntry : meterEntries) {
            // probes are matched to meter entries by position; entries past the descriptor's
            // probes have none to fill
            if (probeIndex >= probes.getEnvironmentalProbe().size())
                break;
            EnvironmentalProbe probe = probes.getEnvironmentalProbe(probeIndex);
            probe.setOrdinal(envMeterEntry.getOrdinal());
            probe.setName(envMeterEntry.getName());
            probe.setLabel(envMeterEntry.getIdentifier());

            if (log.isDebugEnabled())
                log.debug("Probe Name " + probe.getName() + ", Probe Label" + probe.getLabel());

            EnvironmentalProbeMeters envMeters = probe.getMeters();
            HumidityMeter humidityMeter = envMeters.getHumidityMeter();
            // A reading is added only when the probe has this meter and the entry is a humidity
            // sensor; otherwise the meter's availability is left unchanged.
            if (humidityMeter != null && envMeterEntry.isHumiditySensor()) {
                if (log.isDebugEnabled())
                    log.debug("Populating Humidity Meter");

                ReadingValue rValue = new ReadingValue();
                rValue.setValue(envMeterEntry.getValue());
                humidityMeter.addReadingValues(rValue);
                humidityMeter.setAvailable(true);
            }

            TemperatureMeter tempMeter = envMeters.getTemperatureMeter();
            if (tempMeter != null && envMeterEntry.isTempSensor()) {
                if (log.isDebugEnabled())
                    log.debug("Populating Temp Meter");

                ReadingValue rValue = new ReadingValue();
                rValue.setValue(envMeterEntry.getValue());
                tempMeter.addReadingValues(rValue);
                tempMeter.setAvailable(true);
            }

            ++probeIndex;
        }
    }

    /**
     * Matches each descriptor outlet to a collected outlet by ordinal and copies its name and
     * switch state. Descriptor ordinals start at 1 and the collected positions at 0, so descriptor
     * ordinal 3 reads collected position 2. A defined sensor with nothing collected is marked
     * unavailable; an outlet with no sensor defined keeps only its new name.
     */
    private static void populateOutletInfo(Outlets collectedOutlets, PduDescriptor pduDescriptor) {
        ThreadLogger log = ThreadLogger.getLogger(Poller.class);
        if (log.isDebugEnabled())
            log.debug("populateOutletInfo: populating outlet info...");

        Outlets definedOutlets = pduDescriptor.getOutlets();

        if (definedOutlets == null) {
            if (log.isDebugEnabled())
                log.debug("populateOutletInfo: PDU descriptor does not contain any outlets to be populated...");
            return;
        }

        for (Outlet descriptorOutlet : definedOutlets.getOutlet()) {
            if (log.isDebugEnabled())
                log.debug("populateOutletInfo: processing descriptor outlet " + descriptorOutlet.getOrdinal());
            Outlet collectedOutlet = collectedOutlets.getOutlet(descriptorOutlet.getOrdinal() - 1);
            if (collectedOutlet == null) {
                log.warn("Unable to find matching collected outlet for descriptor outlet " + descriptorOutlet.getOrdinal());
                continue;
            }

            // set outlet name
            descriptorOutlet.setName(collectedOutlet.getName());

            // set outlet state
            OutletSensors definedSensors = descriptorOutlet.getSensors();

            // The name was already copied above, so outlets without sensors still get it.
            if (definedSensors == null) {
                if (log.isDebugEnabled())
                    log.debug("populateOutletInfo: No outlet sensors defined for outlet, skipping...");
                continue;
            }

            SwitchStateSensor definedSensor = definedSensors.getSwitchStateSensor();

            if (definedSensor == null) {
                if (log.isDebugEnabled())
                    log.debug("populateOutletInfo: No switch state sensor defined for outlet, skipping...");
                continue;
            }

            OutletSensors collectedSensors = collectedOutlet.getSensors();

            if (collectedSensors == null) {
                if (log.isDebugEnabled())
                    log.debug("populateOutletInfo: No outlet sensors collected for outlet, setting to not available...");
                definedSensor.setAvailable(false);
                continue;
            }

            SwitchStateSensor collectedSensor = collectedSensors.getSwitchStateSensor();

            if (collectedSensor == null) {
                if (log.isDebugEnabled())
                    log.debug("populateOutletInfo: No switch state sensor collected for outlet, setting to not available...");
                definedSensor.setAvailable(false);
                continue;
            }

            // Only the state is copied; availability is not set here, so it stays as the
            // descriptor had it.
            definedSensor.setState(collectedSensor.getState());
        }
    }

    /**
     * For every inlet, adds one reading to each power meter present and one current reading to
     * each L1, L2 or L3 pole meter. A missing power value marks the meter unavailable but still
     * records 0.0. An unparsable value logs a warning, records 0.0 and leaves availability
     * unchanged.
     */
    private static void populateInletInfo(Map<String, String> collectedSystemInfo, InletData lineData, PduDescriptor pduDescriptor) {
        // populate collected inlet info
        ThreadLogger log = ThreadLogger.getLogger(Poller.class);
        if (log.isDebugEnabled())
            log.debug("populateInletInfo: populating inlet info...");
        for (Inlet inlet : pduDescriptor.getInlets().getInlet()) {
            // set inlet active power meter reading
            InletMeters meters = inlet.getMeters();

            if (meters != null) {
                ActivePowerMeter aPMeter = meters.getActivePowerMeter();

                if (aPMeter != null) {
                    double activePower = 0.0;

                    try {
                        String valueText = collectedSystemInfo.get(BaytechDataCollector.KEY_UNIT_POWER);

                        if (valueText != null) {
                            activePower = Double.parseDouble(valueText);
                            aPMeter.setAvailable(true);
                        } else
                            aPMeter.setAvailable(false);
                    } catch (NumberFormatException nfe) {
                        log.warn("Invalid number in ActivePower, setting default value=0.0", nfe);
                    }

                    // Set Active Power
                    ReadingValue rValue = new ReadingValue();
                    rValue.setValue(activePower);
                    aPMeter.addReadingValues(rValue);

                }

                ApparentPowerMeter apPMeter = meters.getApparentPowerMeter();

                if (apPMeter != null) {
                    double apparentPower = 0.0;

                    try {
                        // Reads the same unit power entry as the active power meter above, so both
                        // meters record the same number.
                        String valueText = collectedSystemInfo.get(BaytechDataCollector.KEY_UNIT_POWER);

                        if (valueText != null) {
                            apparentPower = Double.parseDouble(valueText);
                            apPMeter.setAvailable(true);
                        } else
                            apPMeter.setAvailable(false);
                    } catch (NumberFormatException nfe) {
                        log.warn("Invalid number in ApparentPower, setting default value=0.0", nfe);
                    }

                    // Set Apparent Power
                    ReadingValue rValue = new ReadingValue();
                    rValue.setValue(apparentPower);
                    apPMeter.addReadingValues(rValue);
                }

                WattHoursMeter whMeter = meters.getWattHoursMeter();

                if (whMeter != null) {
                    double kwH = 0.0;

                    if (log.isDebugEnabled())
                        log.debug("populatUnitInfo: populating inlet watt-hours info...");

                    try {
                        String valueText = collectedSystemInfo.get(BaytechDataCollector.KEY_UNIT_KWH);
                        if (valueText != null) {
                            kwH = Double.parseDouble(valueText);
                            whMeter.setAvailable(true);
                        } else
                            whMeter.setAvailable(false);

                    } catch (NumberFormatException nfe) {
                        log.warn("Invalid number in kWH, setting default value=0.0", nfe);
                    }

                    // Set wattHours
                    ReadingValue rValue = new ReadingValue();
                    // The map holds kilowatt-hours and the meter takes watt-hours: a collected
                    // value of 2.5 is stored as 2500.0.
                    rValue.setValue(kwH * 1000);
                    whMeter.addReadingValues(rValue);

                }

            }

            // Each L1 to L3 branch assigns this before it is used, and other lines skip the pole,
            // so no value carries from one pole to the next.
            Double current = null;

            // process inlet poles
            if (inlet.getPoles() != null) {
                for (InletPole inletPole : inlet.getPoles().getPole()) {
                    // process line current
                    if (inletPole.getLine().equals(LineIdentifiers.L1)) {
                        current = lineData.getLineCurrent(1);
                    } else if (inletPole.getLine().equals(LineIdentifiers.L2)) {
                        current = lineData.getLineCurrent(2);
                    } else if (inletPole.getLine().equals(LineIdentifiers.L3)) {
                        current = lineData.getLineCurrent(3);
                    } else if (inletPole.getLine().equals(LineIdentifiers.NEUTRAL) || inletPole.getLine().equals(LineIdentifiers.GND)) {
                        continue;
                    } else {
                        log.warn("Unexpected PDU line identifier, skipping line: " + inletPole.getLine());
                        continue;
                    }

                    InletPoleMeters inletPoleMeters = inletPole.getMeters();
                    if (inletPoleMeters != null) {
                        CurrentMeter currentMeter = inletPoleMeters.getCurrentMeter();
                        if (currentMeter != null) {
                            if (current != null) { // SNMP reading exists
                                if (log.isDebugEnabled())
                                    log.debug("populateInletInfo: Found Meter.. Setting Current to " + (current.doubleValue() / 10) + " Amps");
                                // Example: a raw line current of 123 becomes 12.3 amps. The
                                // division rebinds the local Double, so the value held in lineData
                                // is unchanged.
                                current /= 10; // current is fixed point with resolution of 1/10
                                currentMeter.setAvailable(true);

                                // Set Current
                                ReadingValue rValue = new ReadingValue();
                                rValue.setValue(current);
                                currentMeter.addReadingValues(rValue);
                            } else
                                // SNMP reading not available, so meter is not present
                                currentMeter.setAvailable(false);
                        }
                    }
                }
            }
        }
    }

}
