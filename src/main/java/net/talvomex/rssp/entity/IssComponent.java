/*
 * Holds one component's record as final fields; the constructor assigns each field once and every
 * getter returns its value unchanged. getRole resolves the stored role ID through the
 * ServerSideRoleManager singleton. getGuidOrComponentID uses that role, cast to Sensor, to choose
 * between the GUID and the numeric component ID. isGigabitSensor throws
 * UnsupportedOperationException on every call.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

import net.talvomex.rssp.server.ServerSideRoleManager;

public class IssComponent implements ComponentInfo, Serializable
{
	/**
	 * Every field is final, so this constructor is the only place values are set. Many
	 * neighbouring parameters share a type (int or String), so a swapped pair still compiles but
	 * stores values in the wrong fields; callers must keep the exact order.
	 */
	public IssComponent(int componentId, String guid, String coreGuid, String availableXpu, int daemonPort, int eventCollectorId, 
			            int eventPort, int eventSourcePort, int hostId, String ipAddress, String lastInstalledXpu, 
						long xpuContentDate, String lastModifiedAt, String lastModifiedBy, int lastPushedPolicyId, int lastResponseID,
						int licenseState, int loggingLevel, String masterConsole, String policyFilename, 
			            String responseFilename, String sensorName, int sensorType, String stateDescription, 
						int status, String version, int roleID, String roleClassname, int ecStatus, String ecStateDescription,
			            int optionFlag, String ecName)
	{
		this.componentId = componentId;
		this.guid = guid;
		this.coreGuid = coreGuid;
		this.availableXpu = availableXpu;
		this.daemonPort = daemonPort;
		this.eventCollectorId = eventCollectorId;
		this.eventPort = eventPort;
		this.eventSourcePort = eventSourcePort;
		this.hostId = hostId;
		this.ipAddress = ipAddress;
		this.lastInstalledXpu = lastInstalledXpu;
		this.xpuContentDate = xpuContentDate;
		this.lastModifiedAt = lastModifiedAt;
		this.lastModifiedBy = lastModifiedBy;
		this.lastPushedPolicyId = lastPushedPolicyId;
		this.lastResponseID = lastResponseID;
		this.licenseState = licenseState;
		this.loggingLevel = loggingLevel;
		this.masterConsole = masterConsole;
		this.policyFilename = policyFilename;
		this.responseFilename = responseFilename;
		this.sensorName = sensorName;
		this.sensorType = sensorType;
		this.stateDescription = stateDescription;
		this.status = status;
		this.version = version;
		this.roleID = roleID;
		this.roleClassname = roleClassname;
		this.ecStatus = ecStatus;
		this.ecStateDescription = ecStateDescription;
		this.optionFlag = optionFlag;
		this.ecName = ecName;
	}

	/**
	 * Fields are set once in the constructor and there are no setters, so a changed record needs a
	 * new instance.
	 */
	private final int componentId;
	private final String guid;
	private final String coreGuid;
	private final String availableXpu;
	private final int daemonPort;
	private final int eventCollectorId;
	private final int eventPort;
	private final int eventSourcePort;
	private final int hostId;
	private final String ipAddress;
	private final String lastInstalledXpu;
	private final long xpuContentDate;
	private final String lastModifiedAt;
	private final String lastModifiedBy;
	private final int lastPushedPolicyId;
	private final int lastResponseID;
	private final int licenseState;
	private final int loggingLevel;
	private final String masterConsole;
	private final String policyFilename;
	private final String responseFilename;
	private final String sensorName;
	private final int sensorType;
	private final String stateDescription;
	private final int status;
	private final String version;
	private final int roleID;
	private final String roleClassname;
	private final int ecStatus;
	private final String ecStateDescription;
	private final int optionFlag;
	private final String ecName;

	public String getAvailableXPU()
	{
	    return availableXpu;
	}

	public int getComponentID()
	{
	    return componentId;
	}

	public String getGUID()
	{
	    return guid;
	}
	
	/**
	 * Asks the role, cast to Sensor, whether license requests use the GUID; if so it returns the
	 * GUID, otherwise the component ID as text, so 42 becomes "42". Any exception, such as a
	 * failed lookup or a role that is not a Sensor, falls back to the same ID text, so lookup
	 * failures never reach the caller.
	 */
	public String getGuidOrComponentID()
	{
		try {
			Sensor sensor = (Sensor)getRole();
			if (sensor.useGuidForLicenseRequests())
				return getGUID();
			return String.valueOf(getComponentID());
		} catch (Exception e) {
			return String.valueOf(getComponentID());
		}
	}

	public String getCoreGUID()
	{
	    return coreGuid;
	}

	public int getDaemonPort()
	{
	    return daemonPort;
	}

	public int getEventCollectorID()
	{
	    return eventCollectorId;
	}

	public int getEventPort()
	{
	    return eventPort;
	}

	public int getEventSourcePort()
	{
	    return eventSourcePort;
	}

	public int getHostID()
	{
	    return hostId;
	}

	public String getIPAddress()
	{
	    return ipAddress;
	}

	public String getLastInstalledXPU()
	{
	    return lastInstalledXpu;
	}
	
	 public long getXpuContentDate()
	 {
	     return xpuContentDate;
	 }
	 

	public String getLastModifiedAt()
	{
	    return lastModifiedAt;
	}

	public String getLastModifiedBy()
	{
	    return lastModifiedBy;
	}

	public int getLastPushedPolicyID()
	{
	    return lastPushedPolicyId;
	}

	public int getLastResponseID()
	{
	    return lastResponseID;
	}

	public int getLicenseState()
	{
	    return licenseState;
	}

	public int getLoggingLevel()
	{
	    return loggingLevel;
	}

	public String getMasterConsole()
	{
	    return masterConsole;
	}

	public String getPolicyFileName()
	{
	    return policyFilename;
	}

	public String getResponseFileName()
	{
	    return responseFilename;
	}

	public String getSensorName()
	{
	    return sensorName;
	}

	public int getSensorType()
	{
	    return sensorType;
	}

	public String getStateDescription()
	{
	    return stateDescription;
	}

	public int getStatus()
	{
	    return status;
	}

	public String getVersion()
	{
	    return version;
	}

	public int getRoleID()
	{
	    return roleID;
	}

	public Role getRole()
			throws IllegalAccessException, InstantiationException, ClassNotFoundException
	{
		// Only the role ID is stored, so the role is looked up again on every call and only the ID
		// is carried when the object is serialized. A failed lookup surfaces as one of the
		// declared reflective exceptions.
		return ServerSideRoleManager.getInstance().getSensor( getRoleID() );
	}

	public int getECStatus()
	{
	    return ecStatus;
	}

	public String getECStateDescription()
	{
	    return ecStateDescription;
	}

	public int getOptionFlag()
	{
	    return optionFlag;
	}

	public String getEventCollectorName()
	{
	    return ecName;
	}
	
	/**
	 * This value has no field in this class, so the method throws on every call.
	 */
	public boolean isGigabitSensor() {
		throw new UnsupportedOperationException("This is not implemented because it's not stored in the database.");
	}
}
