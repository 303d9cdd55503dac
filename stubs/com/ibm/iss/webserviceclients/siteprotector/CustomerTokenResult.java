/*
 * Stand-in for the remote On Demand Services (MSS) web-service client, which cannot be had here:
 * the customer token the service gives for an account, with the members the project calls. Not
 * the vendor's code.
 */
package com.ibm.iss.webserviceclients.siteprotector;

import java.io.Serializable;

/**
 * The customer and the token that identifies it in the later calls, with the outcome of the
 * call that gave them.
 */
public class CustomerTokenResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String customerId;

    private String customerName;

    private String customerToken;

    private SiteProtectorResult siteProtectorResult;

    public CustomerTokenResult(String customerId, String customerName, String customerToken,
        SiteProtectorResult siteProtectorResult)
    {
        this.customerId = customerId;
        this.customerName = customerName;
        this.customerToken = customerToken;
        this.siteProtectorResult = siteProtectorResult;
    }

    public String getCustomerId()
    {
        return customerId;
    }

    public String getCustomerName()
    {
        return customerName;
    }

    public String getCustomerToken()
    {
        return customerToken;
    }

    public SiteProtectorResult getSiteProtectorResult()
    {
        return siteProtectorResult;
    }
}
