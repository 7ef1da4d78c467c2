/*
 * Stand-in for the host's event constants (the host's API library is not in this repository):
 * the parameter keys and the configured events that the plugin's traps map to.
 */
package com.cydavik.polaris.data.db.event;

public class EventConstants {
	public enum ParamKey { proxyIndex, outletLabel, externalSensorNumber }

	public enum Name {
		outletPowerOn(101),
		outletPowerOff(102),
		inletOverCurrentCritical(201),
		inletOverCurrentCriticalClear(202),
		inletUnderCurrentCritical(203),
		inletUnderCurrentCriticalClear(204),
		inletOverVoltageCritical(211),
		inletOverVoltageCriticalClear(212),
		inletUnderVoltageCritical(213),
		inletUnderVoltageCriticalClear(214),
		cbTripped(301),
		cbTrippedClear(302),
		envOverTemperatureCritical(401),
		envOverTemperatureCriticalClear(402),
		envUnderTemperatureCritical(403),
		envUnderTemperatureCriticalClear(404);

		private final int m_configId;

		Name(int configId) {
			m_configId = configId;
		}

		public int getConfigId() {
			return m_configId;
		}
	}
}
