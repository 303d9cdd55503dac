/*
 * Defines field-name constants for on demand devices and turns a sensor's information into a
 * SiteProtectorAgent, filling in its GUID, IP address, DNS name, sensor name, versions and a
 * sensor type taken from the sensor's role.
 */
package net.talvomex.rssp.ods;

import com.ibm.iss.webserviceclients.siteprotector.SiteProtectorAgent;

import java.io.Serializable;

import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.utils.StringUtil;

/**
 * Device field names for the On demand services and
 * conversion of sensor information to a SiteProtectorAgent.
 */
public class ODSDevice implements Serializable {

	public static final String DEVICE_GUID = "deviceGUID";
	public static final String DEVICE_NAME = "deviceName";
	public static final String DEVICE_IP = "deviceIp";
	public static final String STATUS = "status";
	public static final String VERSION = "version";
	public static final String DEVICE_ID = "deviceId";
	public static final String SENSOR_NAME = "sensorName";
	public static final String SENSOR_TYPE = "sensorType";
	public static final String XPU_LEVEL = "xpuLevel";
	public static final String DEVICE = "device";
	public static final String DEVICES = "devices";
	public static final String NEED_UPDATE_DB = "need-update-db";
	public static final String IS_DISABLED = "is-disabled";
	public static final String EVENT_COUNT = "totalEventCountForCurrentDate";

	/**
	 * Converts to SiteProtectorAgent
	 * 
	 * @param sensorInfo the sensor to convert
	 * @return SiteProtectorAgent
	 */
	public SiteProtectorAgent toSiteProtectorAgent(SensorInfo sensorInfo){
		SiteProtectorAgent spa = new SiteProtectorAgent();
		spa.setDeviceGuidId(sensorInfo.getGuid());
		spa.setDeviceIp(sensorInfo.getHost().getIpAddress());
		spa.setDeviceName(sensorInfo.getHost().getDnsName());
		spa.setSensorName(sensorInfo.getSensorName());

		// Sensor type falls back in three steps: the role's own name, then the name of the sensor
		// ServerSideRoleManager returns for the role's id, then the literal "Empty SensorType"; a
		// sensor with no role gets "Empty Role" without any lookup.
		Role role = sensorInfo.getRole();
		String sensorType = "";
		if(role != null){
			sensorType = role.getName();
			if(StringUtil.isNullOrEmpty(sensorType)){
				// Reached only when the role name is null or empty, so the manager is called only
				// for roles without a usable name.
				sensorType = ServerSideRoleManager.getInstance().getSensor(role.getId()).getName();
			}
			if(StringUtil.isNullOrEmpty(sensorType)){
				sensorType = "Empty SensorType";
			}
		} else {
			sensorType = "Empty Role";
		}

		spa.setSensorType(sensorType);
		spa.setSensorVersion(sensorInfo.getVersion());
		spa.setXpuVersion(sensorInfo.getInstalledXpu());

		return spa;
	}
}
