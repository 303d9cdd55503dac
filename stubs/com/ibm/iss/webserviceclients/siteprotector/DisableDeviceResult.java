/*
 * Stand-in for the remote On Demand Services (MSS) web-service client, which cannot be had here:
 * the outcome of disabling a device, with the members the project calls. Not the vendor's code.
 */
package com.ibm.iss.webserviceclients.siteprotector;

import java.io.Serializable;

/**
 * The outcome of disabling a device.
 */
public class DisableDeviceResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    private SiteProtectorResult siteProtectorResult;

    public SiteProtectorResult getSiteProtectorResult()
    {
        return siteProtectorResult;
    }

    public void setSiteProtectorResult(SiteProtectorResult siteProtectorResult)
    {
        this.siteProtectorResult = siteProtectorResult;
    }
}
