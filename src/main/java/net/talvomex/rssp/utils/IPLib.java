package net.talvomex.rssp.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Static helpers for IPv4 lists separated by commas or line breaks, and for hyphen ranges. An
 * instance only holds one list string for isSubsetOf.
 */
public class IPLib {

    private String addresses;

    public IPLib(String ipAddresses) throws IPException {

        // The string is stored unparsed. Parse and validation errors surface only when isSubsetOf
        // runs.
        addresses = ipAddresses;

    }

    /**
     * Determines whether the first set of IP addresses/ranges is the same as or
     * a true subset of the second set of IP addresses/ranges.
     */
    public static boolean isSubsetOf(String strFirst, String strSecond) throws IPException {
        IPLib ipHandler = new IPLib(strSecond);
        return ipHandler.isSubsetOf(strFirst);
    }

    /**
     * Determines whether one IP addresses/ranges is the same as or a subset of
     * the second set of IP addresses/ranges.
     */
    public boolean isSubsetOf(String strSupersetAddresses) throws IPException {
        // Both lists are expanded to single addresses, ranges included, and compared as exact
        // text. Padded and unpadded forms of one address do not match. An empty list on this side
        // always yields true.
        Vector vctrSubsetAddresses;
        Vector vctrSupersetAddresses;
        vctrSubsetAddresses = stringToVector(addresses);
        vctrSupersetAddresses = stringToVector(strSupersetAddresses);

        for (int i = 0; i < vctrSubsetAddresses.size(); i++) {
            // get current subset address
            String strCurrentSubsetAddress = (String) vctrSubsetAddresses.get(i);
            boolean fAddressInSuperset = false;

            // search for the subset address in the superset
            for (int j = 0; j < vctrSupersetAddresses.size(); j++) {
                String strCurrentSupersetAddress = (String) vctrSupersetAddresses.get(j);

                if (strCurrentSubsetAddress.equals(strCurrentSupersetAddress)) {
                    fAddressInSuperset = true;
                    break;
                }
            }

            // if not a subset
            if (fAddressInSuperset == false) {
                return false;
            }
        }

        return true;
    }

    /**
     * Extracts the different IP Addresses or IP address ranges from a given IP
     * address string which can contain a list of IP addresses or IP address
     * ranges separated by a comma, tab, '\n', '\r' or '\f'.  Blank entries
     * are skipped.
     *
     * @param    ipAddresses    IPv4 list of IP address to store
     * @return    Vector containing the IP addresses in the order they were
     * encountered.
     */
    public static Vector extractAddresses(String ipAddresses) throws IPException {
        Vector ipAddressVector = new Vector();
        StringTokenizer ipAddressValues = new StringTokenizer(ipAddresses, "\t\n\r\f,");

        while (ipAddressValues.hasMoreElements()) {
            String currentAddress = (String) ipAddressValues.nextElement();

            if (currentAddress.trim().length() > 0) {
                ipAddressVector.add(currentAddress);
            }
        }

        return ipAddressVector;
    }

    /**
     * Determines if a given IPv4 address string is a range or not.
     *
     * @param    ipRange    IPv4 range to validate
     * @return    Value indicating whether the string contains  a range
     * (true) or not (false)
     */
    public static boolean isRange(String ipRange) {
        boolean isIPRange = false;
        StringTokenizer containsHyphen = new StringTokenizer(ipRange, "-");

        if (containsHyphen.countTokens() > 1) {
            isIPRange = true;
        }

        return isIPRange;
    }

    /**
     * Parses the given String, assuming it contains an IP address range and
     * returns the start and end IP addresses of the range.
     *
     * @param    ipRange    IP address range to parse
     * @return    String[] array of size 2 containing start and end IP addresses
     * IPException thrown if no end address found in range.
     */
    public static String[] parseRange(String ipRange) throws IPException {
        String[] rangeValues = {null, null};

        // Only the first two hyphen-separated pieces are used. Input made only of hyphens makes
        // the first nextElement throw NoSuchElementException, not IPException.
        StringTokenizer rangeValue = new StringTokenizer(ipRange, "-");

        rangeValues[0] = (String) rangeValue.nextElement();

        if (rangeValue.hasMoreElements()) {
            rangeValues[1] = (String) rangeValue.nextElement();
        } else {
            throw new IPException(ipRange, "Missing end IP address for range");
        }

        return rangeValues;
    }

    /**
     * Converts a comma-separated (or newline, carrage-return) separated String
     * into a vector of IPv4 IP values one per element.
     *
     * @param    ipAddress    List of IP values separated w/ comma
     * @return    Vector of IPv4 IP addresses
     */
    public static Vector stringToVector(String ipAddress) throws IPException {
        Vector ipVector = new Vector();
        Vector givenAddresses = extractAddresses(ipAddress);

        for (int i = 0; i < givenAddresses.size(); i++) {
            String currentIP = (String) givenAddresses.get(i);

            try {
                // Validation, including the end-not-before-start check for ranges, happens before
                // any expansion.
                IPValid.isValid(currentIP, true);
            } catch (IPException ex) {
                throw ex;
            }

            if (isRange(currentIP)) {
                String[] rangeValues = {null, null};
                rangeValues = parseRange(currentIP);

                long startIntRange = ipToLong(rangeValues[0]);
                long endIntRange = ipToLong(rangeValues[1]);

                // Adds one string per address, so the result grows with range width. A range
                // covering a /16 adds 65,536 entries.
                for (long j = startIntRange; j <= endIntRange; j++) {
                    String ipStringValue = longToIP(j);
                    ipVector.add(ipStringValue);
                }

            } else {
                ipVector.add(currentIP);
            }
        }

        return ipVector;
    }

    /**
     * Converts a vector of IP addresses to DNS addresses.
     *
     * @param    ipAddresses    List of IP values
     * @return    Vector of host names corresponding to the IP addresses
     */
    public static Vector reverseDNS(Vector ipAddresses) throws IPException {
        Vector reverseDnsVector = new Vector(ipAddresses.size());

        for (int i = 0; i < ipAddresses.size(); i++) {
            String ipAddress = (String) ipAddresses.get(i);

            try {
                // For a literal IP, getByName does no lookup. getHostName does the reverse lookup
                // and returns the textual address when none is found.
                InetAddress currentAddress = InetAddress.getByName(ipAddress);

                String hostName = currentAddress.getHostName();
                reverseDnsVector.add(hostName);
            } catch (UnknownHostException ex) {
                throw new IPException(ipAddress, "Error resolving IP address: " + ex.getMessage());
            }
        }

        return reverseDnsVector;
    }

    /**
     * Converts a given IP address string to a long value.
     *
     * @param    ipAddress    IP address to convert to long
     * @return    long integer value of given IP address.
     */
    public static long ipToLong(String ipAddress) throws IPException {
        // Validation with allowMultiple false rejects lists and ranges. The loop below can
        // therefore rely on exactly four octets of 0-255.
        if ((ipAddress == null) || (ipAddress.length() == 0)) {
            throw new IPException("Null IP Address");
        } else {
            try {
                IPValid.isValid(ipAddress, false);
            } catch (IPException ipex) {
                throw ipex;
            }
        }

        StringTokenizer octets = new StringTokenizer(ipAddress, ".");
        long ipLongValue = 0;
        long bitMask = 0x1000000L;

        for (int i = 0; i < 4; i++) {
            long octetValue = Long.parseLong((String) octets.nextElement());

            ipLongValue += octetValue * bitMask;
            bitMask >>= 8;
        }

        return ipLongValue;
    }

    /**
     * Converts a given long value to an IP address string.
     *
     * @param    ipLong    Integer value to convert to IP
     * @return    String containing the corresponding IP address
     */
    public static String longToIP(long ipLong) throws IPException {
        if (ipLong < 0) {
            throw new IPException("Invalid integer for IP conversion");
        }

        long bitMask1 = -16777216L;
        long bitMask2 = 0x1000000L;
        String ipAddress = null;

        for (int i = 0; i < 4; i++) {
            long wantedBits = ipLong & bitMask1;

            // A zero octet still contributes "0", so the result always has four octets.
            if (wantedBits > 0) {
                ipLong -= wantedBits;

                long octetValue = wantedBits / bitMask2;

                if (ipAddress == null) {
                    ipAddress = Long.toString(octetValue);
                } else {
                    ipAddress += "." + octetValue;
                }
            } else {
                if (ipAddress == null) {
                    ipAddress = "0";
                } else {
                    ipAddress += ".0";
                }
            }

            bitMask1 >>= 8;
            bitMask2 >>= 8;
        }

        return ipAddress;
    }

    /**
     * Separates the ip addresses (in range) to separated strings.
     *
     * @param	strIPRange	IP Range to be split. If it not in range, then
     * it's the same string as that passed in.
     */
    public static String separateIPRange(String strIPRange, String strDelim) throws IPException {
        // Entries are re-joined with strDelim. Ranges are not expanded, blank entries are dropped,
        // and other entries keep their spaces.
        Vector rgstrIP = IPLib.extractAddresses(strIPRange);
        int size = rgstrIP.size();
        StringBuffer strbf = new StringBuffer();
        for (int i = 0; i < size; i++) {
            strbf.append((String) rgstrIP.get(i));
            if (i != size - 1) {
                strbf.append(strDelim);
            }
        }

        return strbf.toString();
    }


    /**
     * Applies left-padding to an IP address, preparing to to fit into an 4
     * octets.
     *
     * @param	strip	the IP address to pad
     */
    public static String padIPAddress(String strip) {
        StringBuffer stripPadded = new StringBuffer();
        StringTokenizer strtk = new StringTokenizer(strip, ".");
        int coctet = 0;
        while (strtk.hasMoreElements()) {
            String stroctet = (String) strtk.nextElement();
            if (stroctet.length() == 1) {
                stripPadded.append("00" + stroctet);
            } else if (stroctet.length() == 2) {
                stripPadded.append("0" + stroctet);
            } else {
                stripPadded.append(stroctet);
            }

            if (coctet < 3) {
                stripPadded.append(".");
                coctet++;
            } else {
                coctet = 0;
            }
        }
        return stripPadded.toString();
    }

    /**
     * Removes the left-padding zeros from the octets of an IP address.
     *
     * @param	strip	the IP address to parse
     */
    public static String depadIPAddress(String strip) throws IPException {
        // Each piece is parsed as a decimal int, so "010" becomes 10, not octal 8. Any non-numeric
        // piece throws IPException.
        StringTokenizer strtk = new StringTokenizer(strip, ".");
        StringBuffer stripUnpadded = new StringBuffer();
        int coctet = 0;
        while (strtk.hasMoreElements()) {
            String stroctet = (String) strtk.nextElement();
            int octet = 0;
            try {
                octet = (Integer.parseInt(stroctet));
            } catch (NumberFormatException excNm) {
                throw new IPException("Invalid octet " + stroctet + " in IP address: " + strip);
            }

            stripUnpadded.append(octet);

            if (coctet < 3) {
                stripUnpadded.append(".");
                coctet++;
            } else {
                coctet = 0;
            }
        }
        return stripUnpadded.toString();
    }


    /**
     * Sorts a vector IP addresses, returning it as a set of IP addresses in a
     * vector, in ascending order.
     *
     * @param	rgstrip	a vector of IP addresses
     */
    public static Vector sortIPVector(Vector rgstrip) throws IPException {
        // Duplicates collapse to one key. Output uses the unpadded form produced by longToIP,
        // whatever form the input used.
        Vector rgstripSorted = new Vector(rgstrip.size());
        // the TreeMap keys keep the addresses (as longs) sorted and unique;
        // the values are unused and always null
        TreeMap mpstrip = new TreeMap();
        for (int i = 0; i < rgstrip.size(); i++) {
            String strip = (String) rgstrip.get(i);
            if (isRange(strip)) {
                // stringToVector validates the range and rejects it if the end precedes the start.
                Vector rgstriptmp = stringToVector(strip);    // expand range
                for (int j = 0; j < rgstriptmp.size(); j++) {
                    mpstrip.put(new Long(ipToLong((String) rgstriptmp.get(j))), null);
                }
            } else {
                mpstrip.put(new Long(ipToLong((String) rgstrip.get(i))), null);
            }
        }

        Set rgipSet = mpstrip.keySet();
        Iterator itr = rgipSet.iterator();
        while (itr.hasNext()) {
            String strip = longToIP(((Long) itr.next()).longValue());
            rgstripSorted.add(strip);
        }

        // null out all objects
        itr = null;
        rgipSet = null;
        mpstrip = null;

        return rgstripSorted;
    }

    /**
     * Counts the number of consecutive IP addresses in a vector starting from a
     * position.
     *
     * @param	rgstrip	a vector of IP addresses
     * @param	startAt	index of IP address to start with
     */
    public static int countConsecutiveIPAddresses(Vector rgstrip, int startAt) throws IPException {
        int cip = 1;

        // Assumes an ascending list without duplicates. The run stops at the first gap or at the
        // end. Starting on the last element returns 1.
        for (int i = startAt; i < rgstrip.size() - 1; i++) {
            String stripCurrent = (String) rgstrip.get(i);
            String stripNext = (String) rgstrip.get(i + 1);
            long ipCurrent = ipToLong(stripCurrent);
            long ipNext = ipToLong(stripNext);
            if (ipNext == (ipCurrent + 1)) {
                cip++;
            } else {
                break;
            }
        }
        return cip;
    }

    /**
     * Creates a string containing the IP addresses of a vector, with
     * consecutive addresses joined into ranges.
     *
     * @param	rgstrip	a vector of IP addresses
     */
    public static String vectorToString(Vector rgstrip) throws IPException {
        return IPLib.vectorToString(rgstrip, ",");
    }

    /**
     * Creates a string containing the IP addresses of a vector, with
     * consecutive addresses joined into ranges.
     *
     * @param	rgstrip	a vector of IP addresses
     * @param	strsep	a string containing the separator
     */
    public static String vectorToString(Vector rgstrip, String strsep) throws IPException {
        StringBuffer strbf = new StringBuffer();
        int cips = rgstrip.size();
        int cipscons;
        for (int i = 0; i < cips; i++, i += cipscons - 1) {
            cipscons = countConsecutiveIPAddresses(rgstrip, i);
            if (cipscons > 1) {
                String striprange = (String) rgstrip.get(i) + "-" + (String) rgstrip.get(i + cipscons - 1);
                strbf.append(striprange);
            } else {
                strbf.append((String) rgstrip.get(i));
            }
            if (i < cips - 1) {
                strbf.append(strsep);
            }
        }
        String strips = strbf.toString();
        // A range that reaches the last entry still gets a separator after it, so the trailing one
        // is cut here.
        if (strips.endsWith(strsep)) {
            strips = strips.substring(0, strips.length() - strsep.length());
        }
        return strips;
    }

    /**
     * Separates the ip addresses (in range) to separated strings.
     *
     * @param	strIPRange	IP Range to be split. If it not in range, then
     * it's the same string as that passed in.
     */
    public static String separateIPRange(String strIPRange) throws IPException {
        return separateIPRange(strIPRange, "\n");
    }
}
