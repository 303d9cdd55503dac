package net.talvomex.rssp.utils;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Provides an inteface to validate an IPv4 address of the form
 * '000.000.000.000' or an IPv4 range of the form
 * '000.000.000.000-000.000.000.000'.
 */
public class IPValid
{
	/**
     * Determines if an IP range in the form '000.000.000.000-000.000.000.000'
     * is valid or not.  Both the start and end addresses are checked for validity.
     * Also, if the end address is less than (comes before) the start address
     * then the range is not valid.
     *
     * @param    ipRange    IP range to validate.
     * @throws    IPException    if the range is not valid
     */
    private static void isValidRange(String ipRange) throws IPException
    {
        String[] rangeValues = {null, null};

        try
        {
            rangeValues = IPLib.parseRange(ipRange);
        }
        catch (IPException ex)
        {
            throw ex;
        }

        long startIntValue = 0, endIntValue = 0;

        try
        {
            IPValid.isValid(rangeValues[0], false);
            IPValid.isValid(rangeValues[1], false);
            startIntValue = 0;
            endIntValue = 0;
        }
        catch (IPException ex)
        {
            throw ex;
        }


        try
        {
            startIntValue = IPLib.ipToLong(rangeValues[0]);
            endIntValue = IPLib.ipToLong(rangeValues[1]);
        }
        catch (IPException ipex)
        {
            throw new IPException("Error parsing IP address: " +  ipex.getMessage());
        }

        if (endIntValue < startIntValue)
        {
            throw new IPException("Range invalid.  End address " + rangeValues[1] + " comes before start address " + rangeValues[0]);
        }
    }

    /**
     * Determines if IP specified  is a valid IP Address V4.  If the ipAddress is not
     * valid, then the exception is thrown, otherwise the function returns successfully.
     *
     * @param    ipAddress    IPv4 IP(s) or IP Range to validate
     * @param    allowMultiple    whether several addresses or ranges are accepted
     */
    public static void isValid(String ipAddress, boolean allowMultiple) throws IPException
    {
        // Null or empty input throws. Input made only of separators or spaces yields no entries
        // and returns without an exception.
        int numIP = 0;

        if ((ipAddress == null) || (ipAddress.length() == 0))
        {
            throw new IPException("IP address empty");
        }

        Vector ipAddresses = IPLib.extractAddresses(ipAddress);

        if (ipAddresses.size() > 1 && allowMultiple == false)
        {
            throw new IPException(ipAddress, "Cannot specify more than one address");
        }

        for (int i = 0; i<ipAddresses.size(); i++)
        {
            String currentAddress = (String) ipAddresses.get(i);

            boolean isRange = IPLib.isRange(currentAddress);

            // With allowMultiple false, a range counts as more than one address.
            if (isRange && allowMultiple == false)
            {
                throw new IPException(currentAddress, "Cannot specify more than one address");
            }

            if (isRange)
            {
                try
                {
                    isValidRange(currentAddress);
                }
                catch (IPException ex)
                {
                    throw ex;
                }
            }
            else
            {
                StringTokenizer octets = new StringTokenizer(currentAddress, ".");

                for (int j = 0; j < 4; j++)
                {
                    if (octets.hasMoreElements() == false)
                    {
                        throw new IPException(currentAddress, "Invalid number of octets");
                    }

                    int currentOctet = 0;

                    try
                    {
                        currentOctet = Integer.parseInt((String) octets.nextElement());
                    }
                    catch (NumberFormatException nuex)
                    {
                        throw new IPException(currentAddress, "Octet " + (j+1) +  " is not a valid number");
                    }

                    if ((currentOctet < 0) || (currentOctet > 255))
                    {
                        throw new IPException(currentAddress, "Octet " + (j+1) + " is invalid - number must be between 0 and 255");
                    }
                }

                // A fifth piece is rejected even when the first four are valid.
                if (octets.hasMoreElements())
                {
                    throw new IPException(ipAddress, "Invalid number of octets");
                }

                numIP++;
            }
        }
    }
}
