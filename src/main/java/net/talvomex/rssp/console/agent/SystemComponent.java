package net.talvomex.rssp.console.agent;

import net.talvomex.rssp.entity.SensorInfo;

/**
 * 
 * NB Comparable by sensor name, to be used in comparators
 * 
 */
public class SystemComponent implements Comparable {
	private SensorInfo sensorInfo;

	public SystemComponent(SensorInfo sensorInfo) {
		this.sensorInfo = sensorInfo;
	}

	/**
	 * Only the sensor names are compared, case-sensitively; a null name throws, and any
	 * non-SystemComponent compares equal.
	 */
	public int compareTo(Object obj) {
		if (obj instanceof SystemComponent) {
			String thisName = sensorInfo.getSensorName();
			String thatName = ((SystemComponent) obj).getSensorInfo().getSensorName();
			return thisName.compareTo(thatName);
		}
		return 0;
	}

	/**
	 * @return Returns the sensorInfo.
	 */
	public SensorInfo getSensorInfo() {
		return sensorInfo;
	}

}
