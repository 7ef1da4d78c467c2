/*
 * Holds one row of the environmental sensor table as filled by EnvMeterTableCollector: its
 * position, identifier, name, reading, sensor type and collection time. Fields start at -1 or
 * null, so a column that was never set keeps that default.
 */
package com.cydavik.polaris.plugins.pdu.baytech;

import java.util.Date;

/**
 * Table entry object for Baytech environmental sensors (temperature and
 * humidity).
 */
class EnvMeterEntry {

	static final int TEMP_SENSOR = 1;
	static final int HUMIDITY_SENSOR = 2;

	int m_envMonitorIndex = -1;
	int m_ordinal = -1;
	String m_sensorId = null;
	String m_sensorName = null;
	int m_type = -1;
	double m_value = -1;
	Date m_readingTime = null;

	public EnvMeterEntry() {

	}

	/**
	 * @param envMonitorIndex
	 *            the envMonitorIndex to set
	 */
	public void setEnvMonitorIndex(int envMonitorIndex) {
		this.m_envMonitorIndex = envMonitorIndex;
	}

	public boolean isTempSensor() {
		if (m_type == TEMP_SENSOR) {
			return true;
		}
		return false;
	}

	public boolean isHumiditySensor() {
		if (m_type == HUMIDITY_SENSOR) {
			return true;
		}
		return false;
	}

	public void setOrdinal(int ordinal) {
		this.m_ordinal = ordinal;
	}

	public void setIdentifier(String id) {
		this.m_sensorId = id;
	}

	public void setName(String name) {
		this.m_sensorName = name;
	}

	public void setValue(double value) {
		this.m_value = value;
	}

	/**
	 * Any code other than 1 becomes HUMIDITY_SENSOR, which is why the collector passes only codes
	 * 1 and 4. A row whose type was never set keeps -1 and answers false to both isTempSensor and
	 * isHumiditySensor.
	 */
	public void setType(int sensorType) {
		if (sensorType == 1)
			this.m_type = TEMP_SENSOR;
		else
			this.m_type = HUMIDITY_SENSOR;
	}

	public int getOrdinal() {
		return m_ordinal;
	}

	public String getIdentifier() {
		return m_sensorId;
	}

	public String getName() {
		return m_sensorName;
	}

	public double getValue() {
		return m_value;
	}

	public int getType() {
		return m_type;
	}

	public void setReadingTime(Date date) {
		m_readingTime = date;
	}

	public Date getReadingTime() {
		return m_readingTime;
	}

}
