/*
 * Stand-in for the host API's PDU descriptor bean (the host's API library is not in this
 * repository).
 */
package com.cydavik.polaris.data.pdudescriptor;

public class InletMeters {
	private ActivePowerMeter m_activePowerMeter;
	private ApparentPowerMeter m_apparentPowerMeter;
	private PowerFactorMeter m_powerFactorMeter;
	private WattHoursMeter m_wattHoursMeter;

	public ActivePowerMeter getActivePowerMeter() {
		return m_activePowerMeter;
	}

	public void setActivePowerMeter(ActivePowerMeter activePowerMeter) {
		m_activePowerMeter = activePowerMeter;
	}

	public ApparentPowerMeter getApparentPowerMeter() {
		return m_apparentPowerMeter;
	}

	public void setApparentPowerMeter(ApparentPowerMeter apparentPowerMeter) {
		m_apparentPowerMeter = apparentPowerMeter;
	}

	public PowerFactorMeter getPowerFactorMeter() {
		return m_powerFactorMeter;
	}

	public void setPowerFactorMeter(PowerFactorMeter powerFactorMeter) {
		m_powerFactorMeter = powerFactorMeter;
	}

	public WattHoursMeter getWattHoursMeter() {
		return m_wattHoursMeter;
	}

	public void setWattHoursMeter(WattHoursMeter wattHoursMeter) {
		m_wattHoursMeter = wattHoursMeter;
	}
}
