/*
 * Stand-in for the remote On Demand Services (MSS) web-service client, which cannot be had here:
 * the outcome of enabling a device, with the members the project calls. Not the vendor's code.
 */
package com.ibm.iss.webserviceclients.siteprotector;

import java.io.Serializable;

/**
 * The id the service gave the enabled device, with the outcome of the call.
 */
public class EnableDeviceResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String deviceId;

    private SiteProtectorResult siteProtectorResult;

    public EnableDeviceResult(String deviceId, SiteProtectorResult siteProtectorResult)
    {
        this.deviceId = deviceId;
        this.siteProtectorResult = siteProtectorResult;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public SiteProtectorResult getSiteProtectorResult()
    {
        return siteProtectorResult;
    }
}
