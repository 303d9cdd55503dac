/*
 * Stand-in for the remote On Demand Services (MSS) web-service client, which cannot be had here:
 * the customer's profile, with the members the project calls. Not the vendor's code.
 */
package com.ibm.iss.webserviceclients.siteprotector;

import java.io.Serializable;

/**
 * The customer's profile: its On Demand device counts, the event collector (LMS) that takes its
 * events, its devices, and the outcome of the call that gave them.
 */
public class CustomerProfileResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String customerTokenValue;

    private Integer totalOnDemandDevice;

    private Integer currentTotalUsedDevice;

    private Integer currentTotalUnUsedDevice;

    private String lmsHost;

    private Integer lmsPort;

    private String lmsVirtualPath;

    private SiteProtectorAgent[] devices;

    private SiteProtectorResult siteProtectorResult;

    public String getCustomerTokenValue()
    {
        return customerTokenValue;
    }

    public void setCustomerTokenValue(String customerTokenValue)
    {
        this.customerTokenValue = customerTokenValue;
    }

    public Integer getTotalOnDemandDevice()
    {
        return totalOnDemandDevice;
    }

    public void setTotalOnDemandDevice(Integer totalOnDemandDevice)
    {
        this.totalOnDemandDevice = totalOnDemandDevice;
    }

    public Integer getCurrentTotalUsedDevice()
    {
        return currentTotalUsedDevice;
    }

    public void setCurrentTotalUsedDevice(Integer currentTotalUsedDevice)
    {
        this.currentTotalUsedDevice = currentTotalUsedDevice;
    }

    public Integer getCurrentTotalUnUsedDevice()
    {
        return currentTotalUnUsedDevice;
    }

    public void setCurrentTotalUnUsedDevice(Integer currentTotalUnUsedDevice)
    {
        this.currentTotalUnUsedDevice = currentTotalUnUsedDevice;
    }

    public String getLmsHost()
    {
        return lmsHost;
    }

    public void setLmsHost(String lmsHost)
    {
        this.lmsHost = lmsHost;
    }

    public Integer getLmsPort()
    {
        return lmsPort;
    }

    public void setLmsPort(Integer lmsPort)
    {
        this.lmsPort = lmsPort;
    }

    public String getLmsVirtualPath()
    {
        return lmsVirtualPath;
    }

    public void setLmsVirtualPath(String lmsVirtualPath)
    {
        this.lmsVirtualPath = lmsVirtualPath;
    }

    public SiteProtectorAgent[] getDevices()
    {
        return devices;
    }

    public void setDevices(SiteProtectorAgent[] devices)
    {
        this.devices = devices;
    }

    public SiteProtectorResult getSiteProtectorResult()
    {
        return siteProtectorResult;
    }

    public void setSiteProtectorResult(SiteProtectorResult siteProtectorResult)
    {
        this.siteProtectorResult = siteProtectorResult;
    }
}
