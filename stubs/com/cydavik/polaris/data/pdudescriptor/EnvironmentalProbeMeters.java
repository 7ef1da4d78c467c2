/*
 * Stand-in for the host API's PDU descriptor bean (the host's API library is not in this
 * repository).
 */
package com.cydavik.polaris.data.pdudescriptor;

public class EnvironmentalProbeMeters {
	private HumidityMeter m_humidityMeter;
	private TemperatureMeter m_temperatureMeter;

	public HumidityMeter getHumidityMeter() {
		return m_humidityMeter;
	}

	public void setHumidityMeter(HumidityMeter humidityMeter) {
		m_humidityMeter = humidityMeter;
	}

	public TemperatureMeter getTemperatureMeter() {
		return m_temperatureMeter;
	}

	public void setTemperatureMeter(TemperatureMeter temperatureMeter) {
		m_temperatureMeter = temperatureMeter;
	}
}
