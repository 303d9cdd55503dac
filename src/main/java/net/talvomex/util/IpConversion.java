package net.talvomex.util;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * Converts between dotted IPv4 text, plain numbers, byte arrays and InetAddress values; an IPv6
 * address is carried as two signed longs, high 64 bits first.
 */
public class IpConversion {

    /**
     * Dotted 4 octets IP v4 address to its numeric value.
     * @param ipAddress
     * @return
     */
    public static BigInteger toIpNbr(String ipAddress) {
        StringTokenizer st = new StringTokenizer(ipAddress, ".");
        BigInteger ipNbr = BigInteger.ZERO;

        // Exactly four dot-separated tokens are needed; "1..2.3" gives only three tokens because
        // StringTokenizer skips empty ones, so it is rejected here.
        if (st.countTokens() == 4) {
            int powerSize = 24;
            BigInteger[] arr = new BigInteger[4];
            int i = 0;

            BigInteger allBitsOnes = new BigInteger("FF", 16); // 8  bits x 1

            while (st.hasMoreTokens()) {
                arr[i] = new BigInteger(st.nextToken().trim());
                // Only the upper bound is checked; a token that is not a number throws
                // NumberFormatException from the BigInteger constructor.
                if(arr[i].compareTo(allBitsOnes) > 0)
                    throw new IllegalArgumentException("Invalid Ip Address: " + ipAddress);
                arr[i] = arr[i].multiply(BigInteger.valueOf((long)Math.pow(2, powerSize)));
                i++;
                powerSize -= 8;
            }
            ipNbr = ipNbr.add(arr[0]).add(arr[1]).add(arr[2]).add(arr[3]);
            return ipNbr;
        }
        throw new IllegalArgumentException("Invalid IP address: " + ipAddress);
    }

    public static String toIp(BigInteger ipNbr) {
        int shiftSize = 8;
        BigInteger mask = new BigInteger("FF", 16); // 8  bits x 1

        BigInteger[] arr = new BigInteger[4];
        // The lowest 8 bits belong to the last octet, so the array is filled from the end;
        // 167772161 becomes 10.0.0.1. Bits above 32 are ignored.
        for(int i = arr.length - 1; i >= 0; i--) {
            arr[i] = ipNbr.and(mask);
            ipNbr = ipNbr.shiftRight(shiftSize);
        }

        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < arr.length; i++) {
            buf.append(arr[i].toString());
            if(i + 1 < arr.length)
                buf.append(".");
        }
        return buf.toString();
    }

     public static String toIp(BigDecimal ipNbr) {
        if(ipNbr == null)
            return null;

        return toIp(ipNbr.toBigInteger());
    }

    /**
     * doesn't handle IP Version 6.
     *
     * @param o
     * @return
     */
    public static String toIp(Object o) {
        // Types other than BigInteger, BigDecimal and Long give null.
        if(o instanceof BigInteger)
            return toIp((BigInteger) o);
        else if(o instanceof BigDecimal)
            return toIp((BigDecimal) o);
        else if(o instanceof Long)
            return toIp(new BigInteger(o.toString()));
        else return null;
    }

    /**
     *
     * @param ip   An ip address in String form of 103.24.24.6 for example
     * @return    A 4 byte long array of bytes made from the ip parameter.
     */
    public static byte[] toIpBytes(String ip) {
        byte[] addr = new byte[4];

        StringTokenizer t = new StringTokenizer(ip, ".");
        int i = 0;
        // Tokens past the fourth are ignored, and fewer than four leave the remaining bytes at
        // zero.
        while (t.hasMoreTokens() && i < 4) {
            String token = t.nextToken();
            Integer octet = new Integer(token);
            if(octet.intValue() > 255)
               throw new IllegalArgumentException(ip + " not a valid IP Address: "  + token + " is greater than 255.");
            // byteValue keeps the low 8 bits, so 200 is stored as the signed byte -56, which is
            // the layout InetAddress expects.
            addr[i++] = octet.byteValue();
        }

        return addr;
    }

    public static InetAddress toInetAddress(Long v6High, Long v6Low) throws UnknownHostException {
        if(v6High == null || v6Low == null)
            return null;

        // Numeric values to byte arrays.
        byte[]  bytesHigh = longToBytes(v6High.longValue());
        byte[]  bytesLow  = longToBytes(v6Low.longValue());

        // copy highbits bytes to v6 address
        byte[] bytesV6 = new byte[16];
        // The high long fills bytes 0 to 7 in big-endian order and the low long fills bytes 8 to
        // 15.
        System.arraycopy(bytesHigh, 0, bytesV6, 0, 8);

        // copy lowbits to v6 address
        System.arraycopy(bytesLow,  0, bytesV6, 8, 8);

        // byte array to InetAddress
        return InetAddress.getByAddress(bytesV6);
    }

    public static InetAddress toInetAddress(BigDecimal v4) throws UnknownHostException {
        if(v4 == null)
            return null;

        // intValue keeps only the low 32 bits, which is the whole of any IPv4 number; the four
        // bytes come out big-endian.
        byte[] bytesV4 = intToBytes(v4.intValue());

        return InetAddress.getByAddress(bytesV4);
    }

    public static BigDecimal toBigDecimal(Inet4Address v4) {
        byte[] bytesV4 = sizeBytesToFit(v4.getAddress(), 8);

        return new BigDecimal(new BigInteger(bytesV4));
    }

    /**
     *
     * @param ipv6address   The address to split.
     * @return  Returns a Long array.  Index 0 is the V6HIGH value, index 1 is the V6LOW value.
     */
    public static Long[] toLongArray(InetAddress ipv6address) {
        // An IPv4 address (4 bytes) is zero-padded on the left to 16 bytes, so it lands in the low
        // long.
        byte[] address = sizeBytesToFit(ipv6address.getAddress(), 16);

        return new Long[] {
            new Long(new BigInteger(extractBytes(address, 0, 8)).longValue()),
            new Long(new BigInteger(extractBytes(address, 8, 8)).longValue())
        };
    }

    public static Long[] toLongArray(String ipv6address) throws UnknownHostException{
        return toLongArray(InetAddress.getByName(ipv6address));
    }

    private static byte[] extractBytes(byte[] src, int start, int length) {
        byte[] dest = new byte[length];
        System.arraycopy(src, start, dest, 0, length);
        return dest;
    }

    /**
     * @param ipv6 A string representing an ipv6 address
     * @return
     */
    public static InetAddress toInetAddress(String ipv6)
    {
        try {
             return ipv6 != null ? InetAddress.getByName(ipv6) : null;
        } catch (UnknownHostException ex) {
            // The checked exception is wrapped so that callers need no throws clause.
            throw new RuntimeException(ex);
        }
    }

    public static byte[] intToBytes(int i)
    {
        byte[] bytes = longToBytes(i);
        // The last four of the eight big-endian bytes hold the int's 32 bits, so negative ints
        // keep their bit pattern.
        return extractBytes(bytes, bytes.length-4, 4);
    }

    /**
     * Converts a long value to a byte array
     * @param  l  Our value to be converted
     * @return    The byte array 8 elements long that is the long's internal representation
     */
    public static byte[] longToBytes(long l) {
        // toHexString gives the two's complement digits without leading zeros; padding to 16
        // digits gives exactly 8 bytes, so -1 becomes eight 0xFF bytes.
        String hex = Long.toHexString(l);
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        while(hex.length() < 16)
            hex = "0" + hex;

        for(int i = 0; i < hex.length(); i += 2)
            os.write(Integer.parseInt(hex.substring(i, i+2), 16));

        return os.toByteArray();
    }

    /**
     * Sizes our byte array so that it contains and only contains toSize bytes.
     *
     * @param bytes     The byte array that contains bits to create the ipv6 mask with
     * @param toSize    The number of bytes to be contained within the byte array.
     * @return  A byte array that only contains the number of bytes requested.
     */
    public static byte[] sizeBytesToFit(byte[] bytes, int toSize)
    {
        // A longer array keeps its rightmost toSize bytes; a shorter one is right-aligned and
        // zero-padded on the left, so the numeric value is kept.
        byte[] toBytes = new byte[toSize];

        if(bytes.length > toSize) {
            System.arraycopy(bytes, bytes.length-toSize, toBytes, 0, toSize);
        }
        else {
           System.arraycopy(bytes, 0, toBytes, toSize-bytes.length, bytes.length);
        }

        return toBytes;
    }

    /**
     *
     * @param cidrMask	The netmask that represents the netblock in cidr notation.<br>
     * IPv4 format is %d.%d.%d.%d/%d<br>
     * IPv6 format is colon delimited hex fields, optionally compressed with "::", followed by /%d.<br>
     * Max value of the IPv6 mask is 128. Without a mask a single address is assumed.<br>
     * Ex.   801:155:203b:B34::/112                    - 112 bit value.<br>
     *       801::/16                                  - 16 bit value.<br>
     *
     * @return  The first and the last address of the netblock, or null if no address fields were found.
     * @throws  java.lang.Exception
     */
    public static InetAddress[] getIPAddressRange(String cidrMask) throws Exception {

        //If format is of compressed IPv6
        if(cidrMask.indexOf("::") != -1)
            cidrMask = expandWildcardV6(cidrMask);

        // After expansion, any colon means IPv6; the text before "/" is resolved through
        // InetAddress.getByName.
        if(cidrMask.indexOf(':') != -1) { //is IPv6
            StringTokenizer st = new StringTokenizer(cidrMask, "/", false);
            String rawip = st.nextToken();
            Long[] arr = toLongArray(rawip);

            // Check if masking bits were supplied.
            int mn;
            try {
                mn = Integer.parseInt(st.nextToken());
            }
            catch(Exception e) {
                // A missing or unparseable prefix length means a single address (/128).
                mn = 128;
            }

            long rawnmHigh, rawnmLow;
            // The mask is split across the two longs. For /112 the high long is all ones and the
            // low long is shifted left by 16. Exactly 64 and 0 are handled on their own because a
            // Java shift by 64 is a shift by 0.
            if(mn > 64) {
                rawnmHigh = 0xFFFFFFFFFFFFFFFFL;
                rawnmLow  = 0xFFFFFFFFFFFFFFFFL << 128-mn;
            }
            else if(mn < 64 && mn != 0) {
                rawnmHigh = 0xFFFFFFFFFFFFFFFFL << 64-mn;
                rawnmLow  = 0x0L;
            }
            else if(mn == 64) {
                rawnmHigh = 0xFFFFFFFFFFFFFFFFL;
                rawnmLow  = 0x0L;
            }
            else {
                rawnmHigh = 0x0L;
                rawnmLow  = 0x0L;
            }

            // The first address clears the host bits and the last address sets them.
            long fromHigh = arr[0].longValue() & rawnmHigh;
            long fromLow  = arr[1].longValue() & rawnmLow;

            long toHigh = arr[0].longValue() | (~rawnmHigh);
            long toLow  = arr[1].longValue() | (~rawnmLow);

            return new InetAddress[] {
                toInetAddress(new Long(fromHigh), new Long(fromLow)),
                toInetAddress(new Long(toHigh), new Long(toLow))
            };
        }
        else {
            StringTokenizer st = new StringTokenizer(cidrMask, "./", false);

            if(st.countTokens() > 0)
            {
                int ma = Integer.parseInt(st.nextToken());
                int mb = Integer.parseInt(st.nextToken());
                int mc = Integer.parseInt(st.nextToken());
                int md = Integer.parseInt(st.nextToken());

                // if mask was not specified assume single address
                int mn;
                try {
                  mn = Integer.parseInt(st.nextToken());
                }
                catch(Exception e) {
                    // With no prefix length the block is the single address (/32).
                    mn = 32;
                }

                // Unsign our values
                ma = 0x000000ff & ma; // remove leading F*C's
                mb = 0x000000ff & mb;
                mc = 0x000000ff & mc;
                md = 0x000000ff & md;

                // Combine IP address fields into 1 value.
                long ipBase = ( ma << 24 ) |
                              ( mb << 16 ) |
                              ( mc << 8  ) |
                              ( md       );

                // Host bits of the netblock
                long maskLow  = 0xFFFFFFFFL >> mn;
                // Network bits of the netblock
                long maskHigh = 0xFFFFFFFFL & ~maskLow;

                BigDecimal ipFrom = new BigDecimal(ipBase & maskHigh);
                BigDecimal ipTo   = new BigDecimal(ipBase | maskLow);

                return new InetAddress[] { toInetAddress(ipFrom), toInetAddress(ipTo) };
            }
        }

        return null;
    }

    public static String expandWildcardV6(String wildcardv6) {
        String rightside[], leftside[], mask = "";
        int i = wildcardv6.indexOf("::");

        if(i == -1)
            return wildcardv6;

        // update leftside array if we have a valid split string
        if(i == 0)
            leftside = new String[0];
        else
            leftside = wildcardv6.substring(0, i).split(":");

        // Check for the mask overlay if available.
        if(wildcardv6.lastIndexOf('/') != -1) {
            // Taking the text from i+1 makes the right side start with an empty field, which is
            // written back as "0".
            rightside = wildcardv6.substring(i + 1, wildcardv6.lastIndexOf('/')).split(":");
            mask = wildcardv6.substring(wildcardv6.lastIndexOf('/') + 1, wildcardv6.length());
        }
        else
            rightside = wildcardv6.substring(i + 1, wildcardv6.length()).split(":");

        // an IPv6 address has 8 fields of 16 bits each.
        int missing = 8 - (leftside.length + rightside.length);
        // missing counts the fields the "::" stands for; "801::/16" has left {801} and right {"",
        // ""}, so 5 zero fields are inserted.
        String[] missingArr = new String[missing];
        for(int j = 0; j < missing; j++)
            missingArr[j] = "0";

        // reconstruct and pad the wildcard v6 address with the now expanded 0's.
        StringBuffer buf = new StringBuffer();
        for(int p = 0; p < leftside.length; p++) {
            if(!StringUtil.isNullOrEmpty(leftside[p]))
                buf.append(leftside[p]).append(":");
            else
                buf.append("0").append(":");
        }
        for(int p = 0; p < missingArr.length; p++)
            buf.append(missingArr[p]).append(":");
        for(int p = 0; p < rightside.length; p++) {
            if(!StringUtil.isNullOrEmpty(rightside[p]))
                buf.append(rightside[p]).append(":");
            else
                buf.append("0").append(":");
        }

        // remove last colon
        buf.deleteCharAt(buf.length() - 1);

        // append the mask bits if they were supplied.
        if(!StringUtil.isNullOrEmpty(mask))
            buf.append("/").append(mask);

        return buf.toString();
    }
}
