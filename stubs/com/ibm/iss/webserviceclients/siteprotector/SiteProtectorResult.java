/*
 * Stand-in for the remote On Demand Services (MSS) web-service client, which cannot be had here:
 * the outcome of a call, with the members the project calls. Not the vendor's code.
 */
package com.ibm.iss.webserviceclients.siteprotector;

import java.io.Serializable;

/**
 * The outcome the service reports for a call: error code 0 for success, else the code and its
 * message.
 */
public class SiteProtectorResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Integer errorCode;

    private String errorMsg;

    public SiteProtectorResult(Integer errorCode, String errorMsg)
    {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public Integer getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }
}
