/*
 * Pairs a text value with an IpComponent in two public fields, both set by the constructor.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import net.talvomex.util.IpComponent;

public class AutoGroupHostValue
{
    public String valString;

    public IpComponent valIP;

    public AutoGroupHostValue(String text, IpComponent ip)
    {
        valString = text;
        valIP = ip;
    }

}

/** end of file */
