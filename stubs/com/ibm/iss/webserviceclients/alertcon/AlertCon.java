/*
 * Stand-in for the remote AlertCon (Internet threat level) web-service client, which cannot be had
 * here: the current threat level, with the members the project calls. Not the vendor's code.
 */
package com.ibm.iss.webserviceclients.alertcon;

import java.io.Serializable;

/**
 * The current AlertCon level: its description and the name of the image that shows it.
 */
public class AlertCon implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String summary;

    private String imageName;

    public AlertCon(String summary, String imageName)
    {
        this.summary = summary;
        this.imageName = imageName;
    }

    public String getSummary()
    {
        return summary;
    }

    public String getImageName()
    {
        return imageName;
    }
}
