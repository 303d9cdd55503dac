/*
 * Checks a start and end IP bound entered as text and reports the result as an int code instead of
 * throwing. A null or blank bound is replaced by the lowest or highest address. Each bound is then
 * checked on its own, and finally the two are compared in order. The first failing check decides
 * the code. The IPv4 path uses IPValid and IpConversion numbers; the IPv6 path uses IPUtils and an
 * IpComparator on InetAddress values.
 */
package net.talvomex.rssp.utils;

import java.math.BigInteger;
import java.net.InetAddress;

import net.talvomex.util.IPUtils;
import net.talvomex.util.IpComparator;
import net.talvomex.util.IpConversion;

public class IPFieldValidator {

    /**
     * Zero means every check passed; each other code names the first check that failed.
     */
    public static final int OK = 0;
    public static final int INVALID_START_IP = 1;
    public static final int INVALD_END_IP = 2;
    public static final int START_BEYOND_END = 3;

    public static int validate(String startIP, String endIP) {
        if (startIP == null || startIP.trim().equals("")) {
            startIP = "0.0.0.0";
        }
        if (endIP == null || endIP.trim().equals("")) {
            endIP = "255.255.255.255";
        }
        try {
            IPValid.isValid(startIP, false);
        } catch (IPException ipe) {
            return INVALID_START_IP;
        }
        try {
            IPValid.isValid(endIP, false);
        } catch (IPException ipe) {
            return INVALD_END_IP;
        }
        BigInteger startIp = IpConversion.toIpNbr(startIP);
        BigInteger endIp = IpConversion.toIpNbr(endIP);
        if (startIp.compareTo(endIp) > 0) {
            return START_BEYOND_END;
        }
        return OK;
    }

    /**
     * Validate if ipv6 addresses entered is correct. Here end ip can be null.
     *
     * @param startIP start address; defaults to the lowest address when empty
     * @param endIP   end address; defaults to the highest address when empty
     * @return one of the validation result constants
     */
    public static int validateIPv6(String startIP, String endIP) {
        if (startIP == null || startIP.trim().equals("")) {
            startIP = "0:0:0:0:0:0:0:0";
        }
        if (endIP == null || endIP.trim().equals("")) {
            endIP = "ffff:ffff:ffff:ffff:ffff:ffff:ffff:ffff";
        }

        boolean isStartIPValid = IPUtils.isValidCIDR(startIP);
        if (!isStartIPValid) {
            return INVALID_START_IP;
        }

        boolean isEndIPValid = IPUtils.isValidCIDR(endIP);
        if (!isEndIPValid) {
            return INVALD_END_IP;
        }

        IpComparator compartor = new IpComparator();
        InetAddress startIPv6 = IpConversion.toInetAddress(startIP);
        InetAddress endIPv6 = IpConversion.toInetAddress(endIP);

        // Only a positive comparator result fails, so equal addresses pass.
        int result = compartor.compare(startIPv6, endIPv6);
        if (result > 0) {
            return START_BEYOND_END;
        }

        return OK;
    }
}
