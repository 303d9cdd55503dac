/*
 * Parses dotted IPv4 text into four octets, checks that each lies from 0 to 255, and classifies
 * the address by its last octet. The constructor runs isValid, which calls extractOctets and then
 * validateOctets, and any failure throws IPBundleException with a localized message key and its
 * arguments. getInetAddress and getHostname create the InetAddress on first use and reuse the
 * cached one afterwards.
 */
package net.talvomex.rssp.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class IPAddress
{
    private short[] octets = null;
    private InetAddress addr = null;

    public IPAddress(String ipAddress)
            throws IPBundleException
    {
        if (ipAddress == null)
        {
            throw new IPBundleException(new LocalizedMessage("ipCannotBeNull"));
        }

        // If no exception is thrown, octets always holds four values from 0 to 255.
        isValid(ipAddress);
    }

    private void isValid(String ipAddress)
            throws IPBundleException
    {
        octets = extractOctets(ipAddress);
        validateOctets(octets);
    }

    private short[] extractOctets(String ipAddress)
            throws IPBundleException
    {
        short[] octets = new short[4];
        // StringTokenizer skips empty tokens, so "1..2.3.4" yields four octets; tokens after the
        // fourth are not read.
        StringTokenizer strtok = new StringTokenizer(ipAddress, ".");
        int i = 0;

        while (i < 4)
        {
            if (!strtok.hasMoreElements())
            {
                throw new IPBundleException(new LocalizedMessage("ipIncorrectNumberOfOctets",
                            ipAddress,
                            Integer.valueOf(i)));
            }

            String stringOctet = (String) strtok.nextElement();
            try
            {
                // Values that fit a short but not the range, like "300" or "-1", pass here and are
                // rejected by validateOctet; "70000" fails parsing and reports ipInvalidOctets.
                octets[i] = new Short(stringOctet);
                i++;
            }
            catch (NumberFormatException exc)
            {
                throw new IPBundleException(new LocalizedMessage("ipInvalidOctets",
                            stringOctet,
                            ipAddress));
            }
        }

        return octets;
    }

    private void validateOctet(short octet)
            throws IPBundleException
    {
        if ((octet < 0) || (octet > 255))
        {
            throw new IPBundleException(new LocalizedMessage("ipInvalidOctet",
                        new Short(octet)));
        }
    }

    private void validateOctets(String ipAddress)
            throws IPBundleException
    {
        validateOctets(extractOctets(ipAddress));
    }

    private void validateOctets(short[] octets)
            throws IPBundleException
    {
        for (int i = 0; i < 4; i++)
        {
            validateOctet(octets[i]);
        }
    }

    /**
     * Returns true if this IP address is of the network address type.
     */
    public boolean isNetworkAddress()
    {
        return (octets[3] == 0);
    }

    /**
     * Returns true if this IP address is of the broadcast address type.
     */
    public boolean isBroadcastAddress()
    {
        return (octets[3] == 255);
    }

    /**
     * Returns true if this IP address is of the host address type.
     */
    public boolean isHostAddress()
    {
        return ((isNetworkAddress() == false) && (isBroadcastAddress() == false));
    }

    public short[] getOctets()
    {
        return octets;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append(octets[0]);
        buf.append(".");
        buf.append(octets[1]);
        buf.append(".");
        buf.append(octets[2]);
        buf.append(".");
        buf.append(octets[3]);

        return buf.toString();
    }

    private void setInetAddress()
        throws UnknownHostException
    {
        if (addr == null)
        {
            // Given literal address text, getByName builds the address without a lookup; the
            // result is cached in addr.
            addr = InetAddress.getByName(toString());
        }
    }

    public InetAddress getInetAddress()
        throws UnknownHostException
    {
        setInetAddress();
        return addr;
    }

    /**
     * Returns the hostname for this IP address.
     */
    public String getHostname()
        throws UnknownHostException
    {
        setInetAddress();
        return addr.getHostName();
    }

    public boolean isResolveable()
    {
        boolean isResolveable = true;

        try
        {
            // getHostName returns the literal address text when the reverse lookup finds no name,
            // so equal strings mean no name was found.
            if (getHostname().equals(toString()))
            {
                isResolveable = false;
            }
        }
        catch (UnknownHostException exc)
        {
            isResolveable = false;
        }

        return isResolveable;
    }

}
