/*
 * Stand-in for the remote On Demand Services (MSS) web-service client, which cannot be had here:
 * a device of the customer, with the members the project calls. Not the vendor's code.
 */
package com.ibm.iss.webserviceclients.siteprotector;

import java.io.Serializable;

/**
 * A device (agent) of the customer as the service knows it: its ids, address, sensor and On Demand
 * status, and the number of its events of the current date.
 */
public class SiteProtectorAgent implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String deviceGuidId;

    private String remedyId;

    private String status;

    private String deviceIp;

    private String deviceName;

    private String sensorName;

    private String sensorType;

    private String sensorVersion;

    private String xpuVersion;

    private String roleName;

    private long totalEventCountForCurrentDate;

    public String getDeviceGuidId()
    {
        return deviceGuidId;
    }

    public void setDeviceGuidId(String deviceGuidId)
    {
        this.deviceGuidId = deviceGuidId;
    }

    public String getRemedyId()
    {
        return remedyId;
    }

    public void setRemedyId(String remedyId)
    {
        this.remedyId = remedyId;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getDeviceIp()
    {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp)
    {
        this.deviceIp = deviceIp;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    public String getSensorName()
    {
        return sensorName;
    }

    public void setSensorName(String sensorName)
    {
        this.sensorName = sensorName;
    }

    public String getSensorType()
    {
        return sensorType;
    }

    public void setSensorType(String sensorType)
    {
        this.sensorType = sensorType;
    }

    public void setSensorVersion(String sensorVersion)
    {
        this.sensorVersion = sensorVersion;
    }

    public void setXpuVersion(String xpuVersion)
    {
        this.xpuVersion = xpuVersion;
    }

    public void setRoleName(String roleName)
    {
        this.roleName = roleName;
    }

    public long getTotalEventCountForCurrentDate()
    {
        return totalEventCountForCurrentDate;
    }

    public void setTotalEventCountForCurrentDate(long totalEventCountForCurrentDate)
    {
        this.totalEventCountForCurrentDate = totalEventCountForCurrentDate;
    }
}
