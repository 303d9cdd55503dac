package net.talvomex.util;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * This class helps with ip address parsing functions.
 */
public class IPUtils
{

	/** Constant RESOURCE_FILE */
	public static final String RESOURCE_FILE = "net.talvomex.util.Util";

	/**
	 * Loaded once when the class initialises; it supplies the error text for getIPRangeFor.
	 */
	private static ResourceBundle bundle =
	    JarOnlyResourceLoader.getBundle(RESOURCE_FILE, IPUtils.class);

	/**
   * Zero pad each section of the ip address string. So results will go from
   * "1.2.3.4" to "001.002.003.004".
   * 
   * @param ip ip address to zero pad, in form X.X.X.X
   * @return zero padded ip address string in form X.X.X.X
   */
	public static String zeroPadIp( String ip )
	{
		StringBuffer returnIp = new StringBuffer();
		StringTokenizer st = new StringTokenizer(ip, ".");
		if ( st.countTokens() != 4 )
		{
			throw new IllegalArgumentException("Invalid IP address '" + ip + "'");
		}
		String tmpString = null;
		while ( st.hasMoreTokens() )
		{
			tmpString = st.nextToken();
			// Three-digit padding makes string order match numeric order, which compareIps depends
			// on. Tokens longer than three digits are left as they are.
			while ( tmpString.length() < 3 )
			{
				tmpString = "0" + tmpString;
			}
			returnIp.append(tmpString);
			if ( st.hasMoreTokens() )
			{
				returnIp.append(".");
			}
		}
		return returnIp.toString();
	}

	/**
	 * Strip the leading zeros in an ip address string. "001.002.003.004" will become
	 * "1.2.3.4"
	 * 
	 * @param ip String to strip leading zeros for.
	 * @return Stripped ip address string (e.g. "1.2.3.4")
	 */
	public static String stripLeadingZeros( String ip )
	{
		StringTokenizer st = new StringTokenizer(ip, ".");
		StringBuffer returnIp = new StringBuffer();
		Integer tmpInt = null;
		if ( st.countTokens() != 4 )
		{
			throw new IllegalArgumentException("Invalid ip address '" + ip + "'");
		}
		while ( st.hasMoreTokens() )
		{
			// A non-numeric octet throws NumberFormatException here.
			tmpInt = new Integer(st.nextToken());
			returnIp.append(tmpInt.intValue());
			if ( st.hasMoreTokens() )
			{
				returnIp.append(".");
			}
		}
		return returnIp.toString();
	}

	/**
	 * Is ip address format correct?
	 * 
	 * @param ip ip address
	 * @return true if it is valid, false otherwise
	 */
	public static boolean isValid( String ip )
	{
		if ( ip == null )
		{
			return false;
		}
		StringTokenizer st = new StringTokenizer(ip, ".", true);
		if ( st.countTokens() != 7 )
		{
			// 4 numbers, 3 dots
			return false;
		}
		else
		{
			st = new StringTokenizer(ip, ".");
			if ( st.countTokens() != 4 )
			{
				return false;
			}
			while ( st.hasMoreTokens() )
			{
				String sval = st.nextToken();
				int val;
				try
				{
					val = Integer.parseInt(sval);
				}
				catch (NumberFormatException e)
				{
					return false;
				}
				if ( val < 0 || val > 255 ) return false;
			}
		}
		return true;
	}
	
		public static boolean isValidCIDR( String ip )
	{
		
		if ( ip == null )
		{
			return false;
		}
		if (ip.indexOf('.') != -1){
			// this is v4, so look for possible cidr address
			StringTokenizer st = new StringTokenizer(ip, "./");
			// Four octets plus an optional prefix after '/'.
			if ( st.countTokens() < 4 || st.countTokens() > 5
					|| ( st.countTokens() == 5 && ip.indexOf('/') < ip.lastIndexOf('.') ) )
			{
				return false;
			}
			int count = 0;
			while ( st.hasMoreTokens() )
			{
				count++;
				if ( count > 4 )
				{
					String tok = st.nextToken();
					// The fifth token is the prefix length, allowed from 0 to 32.
					if (!isValidToken(tok, 32, 10)) return false;
				}
				else
				{
					String tok = st.nextToken();
					if (!isValidToken(tok, 255, 10)) return false;
				}
			}
		}
		else if (ip.indexOf(':') != -1){
			if (ip.indexOf("::") != -1){
				return handleWildcardV6(ip);
			}else{ 
				// this is an ip address without :: in it, so check like 
				// regular value
				return checkValidV6octets(ip);
			}
		}
		else{
			// this isn't a valid ip of any kind
			return false;
		}
		return true;
	}

		/**
		 * check to see if this string is a valid Ip V six address.
		 * It needs to be 8 or 9 octets and every other value needs to be
		 * within range
		 * 
		 * @param newText input text to check
		 * @return true or false, Ip is valid
		 */
	private static boolean checkValidV6octets(String newText) {
		//there are either 8, or 9.. if there is a 9th it is the cidr
		StringTokenizer st = new StringTokenizer(newText, ":/");
		int count = 0;
		if ( st.countTokens() < 8 || st.countTokens() > 9
				|| ( st.countTokens() == 9 && newText.indexOf('/') < newText.lastIndexOf(':') ) )
		{
			return false;
		}else{
			while (st.hasMoreTokens()){
				count++;
				String tok = st.nextToken();
				// Each token is parsed as hex, up to 0xFFFF.
				if (!isValidToken(tok, 65535, 16)){
					return false;
				}else{
					// The ninth token is the prefix, which must also parse as decimal no greater
					// than 128.
					if ((count > 8) && (!isValidToken(tok, 128, 10))) return false;
				}
			}
		}	
		return true;
	}		
	
	public static boolean isValidToken(String tok, int max, int radix) {
		if (tok == null || tok.length() == 0) {
			return false;
		} else {
			try {
				// The bound is inclusive.
				return (Integer.parseInt(tok, radix) <= max);
			} catch (NumberFormatException e) {
				return false;
			}
		}
	}


	private static boolean handleWildcardV6(String newText){
		//first expand the text then use the checkValid method to finish				
		newText = IpConversion.expandWildcardV6(newText);
		return checkValidV6octets(newText);				
	}

	/**
	 * Compare two strings which are ip addresses in numerical terms. Both are
	 * first passed through <code>zeroPadIp</code> and the padded strings are
	 * then compared lexicographically.
	 * 
	 * @param startIp starting ip address (e.g. "1.2.3.4")
	 * @param endIp end ip address (e.g. "2.3.4.5")
	 * @return a negative value if startIp is less than endIp, 0 if they are
	 * equal, and a positive value if startIp is greater than endIp
	 */
	public static int compareIps( String startIp, String endIp )
	{
		startIp = zeroPadIp(startIp);
		endIp = zeroPadIp(endIp);
		return startIp.compareTo(endIp);
	}

	public static boolean isValidIPv6Format( String ip )
	{
		if ( ip == null || ip.equals("") ) return false;
		try
		{
			InetAddress ipAddress = IpConversion.toInetAddress(ip);
			return ( ipAddress instanceof Inet6Address );
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Given a string representing an ip address or range of ip addresses as
	 * specified below, return a string array representing the lower ip address
	 * at index 0 and the higher ip address at index 1. If the IP address, <tt>range</tt>
	 * does not follow the specification below, then an IllegalArgumentException
	 * will be thrown.
	 * 
	 * IP ADDRESS RANGE FORMAT
	 * 
	 * An IP address range is something that represents a range of one or more
	 * IP addresses.  An IPv4 address range can be written in the form:
	 * 
	 *    bbb.bbb.bbb.bbb[-eee.eee.eee.eee]
	 * 
	 * where
	 *    bbb.bbb.bbb.bbb = Starting IP address
	 *    eee.eee.eee.eee = Ending IP address (optional)
	 * 
	 * or with a trailing wildcard such as bbb.bbb.*
	 *  
	 * Examples:
	 *
	 *	   RANGE                                  		   MATCHES
	 *	   ---------------------------------      		   --------------------------------------
	 *	   192.168.128.0            						  192.168.128.0
	 *	   172.18.20.0-172.18.20.255      				  172.18.20.x
	 *	   172.18.20.*      							  172.18.20.x
	 *
	 * @param range IP address, range, set or wildcard
	 * @return string array representing the lower ip address
	 * at index 0 and the higher ip address at index 1
	 * @throws IllegalArgumentException if <tt>range</tt> is not a 
	 * proper IP address range
	 */
	public static String[] getIPRangeFor( String range )
	{
		if ( range == null || range.equals("") )
		{
			throw new IllegalArgumentException(bundle.getString("ErrorDialog.InvalidIPAddress") + range);
		}
		range = range.trim();
		
		String[] ipRange;
		
		// A colon anywhere after the first character sends the input to the IPv6 path.
		if ( range.indexOf(":") > 0 )
		{
		    ipRange = getIPv6Range(range);
		}
		else
		{
		    ipRange = getIPv4Range(range);
		}

		if (ipRange == null)
		{ // don't parse further
		    return null;
		}
		
		String startIp = ipRange[0].trim();
		String endIp = ipRange[1].trim();

		if ( startIp.equals("") || endIp.equals("") )
		{
			throw new IllegalArgumentException(bundle.getString("ErrorDialog.InvalidIPAddress") + range);
		}
		InetAddress startIpAddress = null;
		InetAddress endIpAddress = null;
		try
		{
			startIpAddress = IpConversion.toInetAddress(startIp);
			endIpAddress = IpConversion.toInetAddress(endIp);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(bundle.getString("ErrorDialog.InvalidIPAddress") + range);
		}
		IpComparator comparator = new IpComparator();
		int value = comparator.compare(startIpAddress, endIpAddress);
		// The result is ordered numerically, so a reversed range still returns the lower address
		// first.
		if ( value <= 0 )
		{
			return new String[] {startIp, endIp};
		}
		return new String[] {endIp, startIp}; // they weren't displayed in
												// right order.
	}

    private static String[] getIPv4Range(String range) {
        /*
		 * If user only enters a single address, then the start IP address
		 * is the same as the end IP address.
		 */
		String startIp = null;
		String endIp = null;
        String[] ipRange;
		/*
		 * A hyphen separates the start and end addresses of a range.
		 */
		int sep = range.indexOf("-");
		if ( sep < 0 ) 
		{
			if ( range.indexOf(".*") > 0) 
			{
				/*
				 * Trailing wildcard: the missing octets are filled with 0
				 * for the start address and 255 for the end address.
				 */
				sep = range.indexOf(".*");
				int validPeriods = countNumberOfValidPeriods(range, sep);
				
				StringBuffer buf = new StringBuffer(range);
				fillInStartWithValidNumerals(buf, sep, validPeriods, 0);
				startIp = buf.toString();
				// Safe to reuse buf because the fill deletes everything from sep onward before
				// appending.
				fillInStartWithValidNumerals(buf, sep, validPeriods, 255);
				endIp = buf.toString();
			}
			else
			{
			    // single address
			    startIp = range;
			    endIp = range;
			}
		}
		else
		{
			startIp = range.substring(0, sep);
			endIp = range.substring(sep + 1);
		}
		ipRange = new String[] {startIp, endIp};
        return ipRange;
    }
	
	/**
	 * Resolve an IPv6 address or range into its start and end addresses.
	 */
    private static String[] getIPv6Range(String range) {
		String[] ipRange;
	    try
		{
			InetAddress[] inetAddresses = IpConversion.getIPAddressRange(range);
			String startIp = inetAddresses[0].getHostAddress();
			String endIp = inetAddresses[1].getHostAddress();
			ipRange = new String[] {startIp, endIp};
			return ipRange;
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(bundle.getString("ErrorDialog.InvalidIPAddress") + range);
		}
    }

    private static int countNumberOfValidPeriods(String range, int sep) {
        int validPeriods = 0;
        int position = 0;
        /*
         * Count the periods that come before the wildcard.
         */
        while ( position >= 0 && position < sep )
        {
            position = range.indexOf(".", position) + 1;
            if ( position >= 0 && position < sep)
            {
                validPeriods++;
            }
        }
        return validPeriods;
    }
	
	/**
	 * Deep within method getIpRangeFor, a wildcard (e.g. *) will represent one to three octets at the
	 * end of an ip address. The wildcard has to be replaced by valid values to obtain a starting or
	 * ending ip address that will fill out the range. This method will replace the wildcard with the 
	 * respective start or end ip address fields.
	 * 
	 * @param buf represents the ipaddress range in which the wildcard will be replaced.
	 * @param indexOfStar index of ".*" in buf
	 * @param validPeriods number of periods before the wildcard
	 * @param fillNumeral value to put in each missing octet
	 */
	private static void fillInStartWithValidNumerals(StringBuffer buf,
			int indexOfStar, int validPeriods, int fillNumeral) {
		buf.delete(indexOfStar, buf.length());

		// Appends enough ".n" octets to make four in total.
		for (int i = validPeriods; i < 3; i++)
		{
			buf.append(".");
			buf.append(fillNumeral);
		}
	}
}
