/*
 * Stand-in for the host API's PDU descriptor bean (the host's API library is not in this
 * repository).
 */
package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;
import java.util.List;

public class Unit {
	private String m_manufacturer;
	private String m_model;
	private boolean m_isDefaultModel;
	private String m_name;
	private String m_ipAddress;
	private Integer m_proxyIndex;
	private OperationalStatusTypes m_operationalStatus;
	private String m_contact;
	private String m_location;
	private String m_description;
	private String m_firmwareRevision;
	private List<Property> m_property;
	private PhaseType m_phase;

	public String getManufacturer() {
		return m_manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		m_manufacturer = manufacturer;
	}

	public String getModel() {
		return m_model;
	}

	public void setModel(String model) {
		m_model = model;
	}

	public boolean isIsDefaultModel() {
		return m_isDefaultModel;
	}

	public void setIsDefaultModel(boolean isDefaultModel) {
		m_isDefaultModel = isDefaultModel;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getIpAddress() {
		return m_ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		m_ipAddress = ipAddress;
	}

	public Integer getProxyIndex() {
		return m_proxyIndex;
	}

	public void setProxyIndex(Integer proxyIndex) {
		m_proxyIndex = proxyIndex;
	}

	public OperationalStatusTypes getOperationalStatus() {
		return m_operationalStatus;
	}

	public void setOperationalStatus(OperationalStatusTypes operationalStatus) {
		m_operationalStatus = operationalStatus;
	}

	public String getContact() {
		return m_contact;
	}

	public void setContact(String contact) {
		m_contact = contact;
	}

	public String getLocation() {
		return m_location;
	}

	public void setLocation(String location) {
		m_location = location;
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String description) {
		m_description = description;
	}

	public String getFirmwareRevision() {
		return m_firmwareRevision;
	}

	public void setFirmwareRevision(String firmwareRevision) {
		m_firmwareRevision = firmwareRevision;
	}

	public List<Property> getProperty() {
		return m_property;
	}

	public void setProperty(List<Property> property) {
		m_property = property;
	}

	public PhaseType getPhase() {
		return m_phase;
	}

	public void setPhase(PhaseType phase) {
		m_phase = phase;
	}
}
