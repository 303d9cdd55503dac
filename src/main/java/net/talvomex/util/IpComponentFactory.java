package net.talvomex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public class IpComponentFactory {
    /**
     * Tokens longer than this are skipped silently rather than rejected.
     */
    protected static final int MAX_TOKEN_LENGTH = 512;
    public static final String RESOURCE_FILE = "net.talvomex.util.Util";
	private	static ResourceBundle bundle = JarOnlyResourceLoader.getBundle(RESOURCE_FILE, IpComponentFactory.class);
	
    /**
     * Every newInstance call replaces this shared reference, so it always holds the most recently
     * created factory.
     */
    protected static IpComponentFactory factory = null;
    String delimiter = ",\n";
    /**
     * IpComponentFactory defines the methods for all aspects of a factory
     */
    private IpComponentFactory() {}

    /**
     * IpComponentFactory defines the methods for all aspects of a factory, using the specified string list delimiter
     */
    private IpComponentFactory(String delim) {
        delimiter = delim;
    }

    /**
     * public static constructor
     */
    public static IpComponentFactory newInstance() {
        factory = new IpComponentFactory();
        return factory;
    }

    /**
     * public instance constructor using specified string list delimiter
     */
    public static IpComponentFactory newInstance(String delim) {
        factory = new IpComponentFactory(delim);
        return factory;
    }

    /**
     * 
     * @param rangeString The range string a-b, where a and b are IP addresses
     * @param index The index of the '-' character
     * @return IpRangeComponent
     */
    protected IpRangeComponent createRange(String rangeString, int index) {
        String startIP = rangeString.substring(0, index).trim();
        String endIP = rangeString.substring(index + 1).trim();
        // If either end is not a valid IPv4 string, the range is built from string components with
        // no original text, which is the path IPv6 ends take.
        if (IPUtils.isValid(startIP) && IPUtils.isValid(endIP)) {
            return new IpRangeComponent(IpConversion.toIpNbr(startIP), IpConversion.toIpNbr(endIP));
        } else {
            return new IpRangeComponent(new SingleIpComponent(startIP), new SingleIpComponent(endIP), null);
        }
    }

    /**
     * Parse the input 'pattern' string into an IpComponent.
     * Can resolve hostnames to IP addresses.
     *
     * @param ipString the comma-delimited string of IP addresses.
     * @return An IpComponent... could be a Composite if the string contains multiple components.
     */
    public IpComponent parse(String ipString) throws IOException {
        return parse(new StringReader(ipString));
    }
    
    public IpComponent parse(String ipString, boolean resolveDns) throws IOException {
        return parse(new StringReader(ipString), resolveDns, false);
    }

    public IpComponent parse(Reader reader) throws IOException {
        return parse(reader, false, false);
    }

    /**
     * Parse the input 'pattern' string into an IpComponent.
     * Can resolve hostnames to IP addresses.
     *
     * @param reader a comma-delimited Reader of IP addresses.
     * @return An IpComponent... could be a Composite if the string contains multiple components.
     */
    public IpComponent parse(Reader reader, boolean shouldResolveName, boolean shouldResolveAll) throws IOException {
        StringTokenizer st = createTokenizer(reader);
        IpComposite composite = new IpComposite();
        while (st.hasMoreTokens()) {
            String ipComponentString = st.nextToken().trim();
            //skip empty tokens (e.g. comma-delim'd string may have consecutive commas), long tokens (arbitrary length),
        	//skip if token begins with comment character
            if (ipComponentString.length() == 0 || ipComponentString.length() > MAX_TOKEN_LENGTH ||
            		ipComponentString.startsWith("#")) {
                // Blank, oversized and '#' tokens add nothing to the composite, so input of only
                // such tokens yields an empty composite.
                continue;
            }

            int index = 0;  //used to hold the index of various parts of the string
            IpComponent component = null;
            // The checks run in order: '-' first, then ".*", then '/'. A token such as
            // "10.*-10.2.*" is therefore treated as a '-' range. A leading '-' gives index 0 and
            // falls through to the later checks.
            if ((index = ipComponentString.indexOf("-")) > 0) {
                component = interpretTokenAsRange(ipComponentString, index, shouldResolveName, shouldResolveAll);
            } else if ((index = ipComponentString.indexOf(".*")) > 0) {
                component = interpretTokenAsStarRange(ipComponentString, index);
            } else if ((index = ipComponentString.indexOf("/")) > 0) {
                component = intrepretTokenAsCidr(ipComponentString, index);
            } else {
            	try {
	                //interpret token as a host name
	                component = interpretTokenAsHost(ipComponentString, false, shouldResolveAll);
            	} catch (IllegalArgumentException e) {
            		//if we're not resolving names, we have a bogus string, so propagate the exception
            		if (!shouldResolveName) {
            			// With name resolution off, a token that is neither an address nor a
            			// recognised range aborts the whole parse.
            			throw e;
            		}
            		//resolve all, weird values become "bogus IP address" 
            		component = interpretTokenAsHost(ipComponentString, shouldResolveName, shouldResolveAll);
            	}
            }
            composite.add(component);
        }

        return composite;
    }
    
    /**
     * Parse the input 'pattern' string into an IpComponent.
     * Can resolve hostnames to IP addresses.
     *
     * @param reader a comma-delimited Reader of IP addresses.
     * @return An IpComponent... could be a Composite if the string contains multiple components.
     */
    public IpComponent parse(Reader reader, boolean shouldResolveName, boolean shouldResolveAll, boolean isImportAssets) throws IOException {
        StringTokenizer st = createTokenizer(reader);
        IpComposite composite = new IpComposite();
        while (st.hasMoreTokens()) {
            String ipComponentString = st.nextToken().trim();
            //skip empty tokens (e.g. comma-delim'd string may have consecutive commas), long tokens (arbitrary length),
        	//skip if token begins with comment character
            if (ipComponentString.length() == 0 || ipComponentString.length() > MAX_TOKEN_LENGTH ||
            		ipComponentString.startsWith("#")) {
                continue;
            }

            int index = 0;  //used to hold the index of various parts of the string
            IpComponent component = null;
        	Pattern pattern = null;
        	Matcher matcher = null;
        	String Regexpression = "[a-zA-Z0-9,:'._()/-]+$";
        	String content = ipComponentString;
        	pattern = Pattern.compile(Regexpression);
        	matcher = pattern.matcher(content); 
     	
        	// The character check is skipped for star ranges, because '*' is not in the allowed
        	// set.
        	if (!matcher.matches() && ((index = ipComponentString.indexOf(".*")) <=0 && ipComponentString.indexOf(":*")<=0))
            {
        		throw new IllegalArgumentException(bundle.getString("AssetImport.ErrorMessage"));
            }
        	if(isVersion(content))
        	{	
        		// Dotted numeric tokens that are not IPv4 addresses, such as "1.2.3.4.5", are
        		// dropped rather than rejected.
        		continue;
        	}
            else if ((index = ipComponentString.indexOf("-")) > 0) {
            	
            	String startIp = ipComponentString.substring(0, index).trim(); 
            	String endIP = ipComponentString.substring(index + 1).trim();
            	// In this import path, ranges may only have IPv4 ends: both ends IPv6 and mixed
            	// ends raise different messages.
            	if (IPUtils.isValidIPv6Format(startIp) && (IPUtils.isValidIPv6Format(endIP))) {
            		throw new IllegalArgumentException(bundle.getString("ErrorDialog.IPv6Range.ImportingAssets"));
                } else if (IPUtils.isValidIPv6Format(startIp) || IPUtils.isValidIPv6Format(endIP)) {
                	throw new IllegalArgumentException(bundle.getString("ErrorDialog.InvalidIPRangeExists"));
                }
                component = interpretTokenAsRange(ipComponentString, index, shouldResolveName, shouldResolveAll);
            } else if ((index = ipComponentString.indexOf(".*")) > 0 || ipComponentString.indexOf(":*")>0) {
            	 // The ":*" form always ends here, since it contains ':'.
            	 if (ipComponentString.indexOf(":")>-1) {
                 	
             		throw new IllegalArgumentException(bundle.getString("ErrorDialog.IPv6Range.ImportingAssets"));
                 }
            	component = interpretTokenAsStarRange(ipComponentString, index);
            
            } else if (ipComponentString.indexOf("/") >= 0) {
            	// In this import path, every token containing '/' is rejected; only the message
            	// differs by address kind.
            	String ipAddress=ipComponentString.substring(0, ipComponentString.indexOf("/"));
            	if( IPUtils.isValid(ipAddress))
            		{
            		throw new IllegalArgumentException(bundle.getString("AssetImport.IPv4CIDR.ErrorMessage"));
            		}
            	else if(IPUtils.isValidIPv6Format(ipAddress))
            	{
				throw new IllegalArgumentException(bundle.getString("ErrorDialog.IPv6Range.ImportingAssets"));

            	}
            	else{
            		throw new IllegalArgumentException(bundle.getString("AssetImport.ErrorMessage"));
            	}
            }
          
            else {
            
            	try {
	                //interpret token as a host name
	                component = interpretTokenAsHost(ipComponentString, false, shouldResolveAll);
            	} catch (IllegalArgumentException e) {
            		
            		//if we're not resolving names, we have a bogus string, so propagate the exception
            		if (!shouldResolveName) {
            			throw e;
            		}
            		//resolve all, weird values become "bogus IP address"
            		
            		component = interpretTokenAsHost(ipComponentString, shouldResolveName, shouldResolveAll);
            		
            	}
            }
            composite.add(component);
        }

        return composite;
    }

	
	/**This function will determine whether the specified token consists only of digits and dots
	 * without being a valid IPv4 address, i.e. looks like a version number
	 * @param content the token to check
	 * @return true if the token looks like a version number
	 */
	private boolean isVersion(String content) {
		Pattern checkForVersion = null;
		Matcher versionMatcher = null;
		String regularExpressionForVersionMatcher = "[0-9.]+$";
     
		checkForVersion = Pattern.compile(regularExpressionForVersionMatcher);
		versionMatcher = checkForVersion.matcher(content); 
		
		if(versionMatcher.matches())
		{
			// The separator is an unescaped '.', so any character between the octets matches,
			// though here the input is already limited to digits and dots.
			Pattern hostIpPattern = Pattern.compile("(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?).){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)");
			   
			Matcher matcher = hostIpPattern.matcher(content);
			if(matcher.matches())
			return false;
			else
				return true;
		}
		else{			
			return false;
		}		
		
	}
	
    /**
     * Parse a single IP component string into an IpComponent.
     * Can resolve hostnames to IP addresses.
     */
    public IpComponent parseSingleIp(String ipComponentString) throws UnknownHostException {
        //for now do it the way you would if this string came from a comma-delim field
        return ipComponentFromGenericString(ipComponentString);
    }

    /**
     * Returns an IpComponent from a string format as an address from a CIDR,
     * i.e. "1.2.3.4/24"
     */
    public IpComponent parseNetworkCidr(String ipComponentString) {
        int slashIndex = ipComponentString.indexOf('/');
        if (slashIndex > 0) {
            return intrepretTokenAsCidr(ipComponentString, slashIndex);
        }
        return null;
    }

    /**
     * Utility to build an IpComponent from an ip address and subnet address,
     * i.e. "10.36.10.1/255.255.255.0"
     */
    public IpComponent parseNetworkSubnet(String ipAddressString, String subnetAddressString)
            throws Exception {
        //convert the subnet to a CIDR value...
        int cidr = parseSubnet(subnetAddressString);
        return parseNetworkCidr(ipAddressString + "/" + cidr);
    }

    /**
     * parse the subnet address list so we can return a cidr, i.e. "255.255.255.0" -> "24"
     */
    static int parseSubnet(String subnetAddressString) throws Exception {
        //convert the subnet address into an integer long
        long origSubnetLong = IpConversion.toIpNbr(subnetAddressString).longValue();

        //shift the long to equate the number of shifts to the number of bits in the cidr 
        long copySubnetLong = origSubnetLong;
        int cidr = 0;
        while ((0x80000000L & copySubnetLong) != 0) {
            cidr++;
            copySubnetLong <<= 1;
        }

        //test that this a valid subnet address... do this by generating a long based on the cidr 
        //and comparing it to the original value
        long testSubnetLong;
        testSubnetLong = 0xffffffffL >> (32 - cidr) << (32 - cidr);
        if (testSubnetLong != origSubnetLong) {
            //oops, return the orig string so we have a user message
            throw new Exception("The address " + subnetAddressString
                    + " is not a valid subnet mask!");
        }

        return cidr;
    }

    /**
     * Returns an IpComponent created from a string format as a network range,
     * i.e. "1.2.3.0-1.2.3.255" OR "1.2.3.*"
     *
     * @param ipComponentString the range string
     * @return the range component, or null if the string is neither a '-' nor a '.*' range
     */
    public IpComponent parseNetworkRange(String ipComponentString) {
        //look for 'xxx-yyy'
        int index = ipComponentString.indexOf('-');
        // Unlike parse, a '-' at index 0 still counts here, which leaves an empty start address.
        if (index >= 0) {
            return createRange(ipComponentString, index);
        } else {
            //look for xxx.* or xxx.yyy.* or xxx.yyy.zzz.*
            int starIndex = ipComponentString.indexOf(".*");
            if (starIndex >= 0) {
                return interpretTokenAsStarRange(ipComponentString, starIndex);
            } else {
                return null;
            }
        }
    }

    /**
     * Retrieve a IP range from the given CIDR string
     */
    private IpComponent intrepretTokenAsCidr(String ipComponentString, int indexOfSlash) {
        if (IPUtils.isValidIPv6Format(ipComponentString.substring(0,indexOfSlash))) {
			InetAddress[] address = null;
			try {
				address = IpConversion.getIPAddressRange(ipComponentString);
				return new IpRangeComponent(new SingleIpComponent(address[0].getHostAddress()), new SingleIpComponent(address[1].getHostAddress()),
						ipComponentString);
			} catch (Exception e) {
				// For an IPv6 CIDR, any conversion failure gives null instead of an exception, so
				// callers may receive null.
				return null;
			}
        } else {
        	//1 break into component
    		BigInteger start = IpConversion.toIpNbr(ipComponentString.substring(0,indexOfSlash));
    		// A non-numeric prefix length throws NumberFormatException.
    		int bits = Integer.parseInt(ipComponentString.substring(indexOfSlash+1));

    		//2 produce string with 1's and 0's according to bits and 32 bits
    		StringBuffer buffer = new StringBuffer(32);
    		for (int i=0;i<32;i++) {
    			if (i < bits) {
    				buffer.append("0");
    			} else {
    				buffer.append("1");
    			}
    		}

    		//3 create big integer to 'or' it and get our ending value
    		BigInteger end = start.or(new BigInteger(buffer.toString(), 2));
    		// A /32 gives an all-zero mask, so the result is a single address rather than a range.
    		if (end.equals(start)) {
    			return new SingleIpComponent(start);
    		} else {
    			return new IpRangeComponent(start, end);
    		}
        }
    }

    /**
     * Special token interpreter for '.*' tokens, which represent a range of IP address values for
     * the remaining segments, i.e. 10.1.* means from 10.1.0.0 - 10.1.255.255
     */
    private IpComponent interpretTokenAsStarRange(String ipComponentString, int indexOfStar) {
        int a = 0;
        int count = 0;
        while (a >= 0) {
            // Counts the dots before the star. For "10.1.*", one dot gives two segments, so two
            // more are appended after the star is cut.
            a = ipComponentString.indexOf(".", a + 1);
            if (a < indexOfStar && a >= 0) {
                count++;
            }
        }

        StringBuffer buf = new StringBuffer(ipComponentString);
        fillInStartWithValidNumerals(buf, indexOfStar, count, 0x00);
        // The buffer is reused: the second fill deletes from the star index again, which is still
        // valid because the prefix before it is unchanged.
        BigInteger start = IpConversion.toIpNbr(buf.toString());
        //end address...
        fillInStartWithValidNumerals(buf, indexOfStar, count, 0xFF);
        BigInteger end = IpConversion.toIpNbr(buf.toString());
        return new IpRangeComponent(start, end);
    }

    /**
     * Utility to create an IP range from the '*' notation
     */
    private void fillInStartWithValidNumerals(StringBuffer buf, int indexOfStar, int count,
            int fillNumeral) {
        buf.delete(indexOfStar, buf.length());
        for (int i = count; i < 3; i++) {
            buf.append(".");
            buf.append(fillNumeral);
        }

    }

    /**
     * Utility to create an IP range from the '-' notation
     */
    protected IpComponent interpretTokenAsRange(String token, int index, boolean shouldResolveName, boolean shouldResolveAll) throws IOException {
        IpComponent component = null;
        InetAddress startAdd = IpConversion.toInetAddress(token.substring(0, index).trim());
        InetAddress endAdd = IpConversion.toInetAddress(token.substring(index + 1).trim());
        
        // Any IPv6 end is rejected here before createRange is tried, so only IPv4-to-IPv4 ranges
        // get past this point.
        if( (startAdd instanceof Inet4Address && endAdd instanceof Inet6Address) 
        	|| 
        	( (startAdd instanceof Inet6Address && endAdd instanceof Inet4Address) 
        			|| ( (startAdd instanceof Inet6Address && endAdd instanceof Inet6Address)  ) )  )	{
        	throw new IllegalArgumentException();
        }	
        //first off, try the easy case where the string is in the correct format
        try {
            component = createRange(token, index);
        } catch (IllegalArgumentException e) {
        	if (!shouldResolveName) {
        		throw e;
        	}
        	//fall back to the 'hostname' interpreter rule
        	component = interpretTokenAsHost(token, shouldResolveName, shouldResolveAll);
        }
        return component;
    }

    /**
     * Utility to perform fall-through DNS lookup
     */
    protected IpComponent interpretTokenAsHost(String token, boolean shouldResolveName, boolean shouldResolveAll) throws IOException {
        IpComponent component = null;
        if (shouldResolveName) {
        	if (shouldResolveAll) {
        		try {
        			component = ipComponentFromGenericString(token);
        		} catch (UnknownHostException uhe) {
        			//can't resolve as a host name and not recognizable as an IP address...
        			//so name it but don't put in IP address.
                    component = new SingleIpComponentNamed(BigInteger.ZERO, token);
        		}
        	} else {
        		//if not resolving everything, leave in if one can be found
        		component = ipComponentFromGenericString(token);
        	}
        } else {
        	//not resolving names... but still you have to get something
            if (IPUtils.isValidIPv6Format(token))
    			{
    				component=new SingleIpComponent(token);
    			} else {
    				// Throws IllegalArgumentException for non-addresses, which is what parse
    				// catches to retry with resolution.
    				component=new SingleIpComponent(IpConversion.toIpNbr(token));
    			}
        }
        return component;
    }

    /**
     * Returns an IpComponent from the string "generic", which should contain either
     * an IP address string, or a registered, canonical name, i.e. "www.host.example".
     * If the input string doesn't match one of the two formats, an UnknownHostException
     * will be thrown.
     */
    public IpComponent ipComponentFromGenericString(String generic) throws UnknownHostException {
        BigInteger ipBigInteger = null;
        IpComponent ipComponent = null;
        try {
            //first try the string as an IP address
            ipBigInteger = IpConversion.toIpNbr(generic);
            ipComponent = new SingleIpComponent(ipBigInteger);
            try {
			    String ipString = IpConversion.toIp(ipBigInteger);
			    // A reverse lookup is made for every literal address; a failure keeps the unnamed
			    // component.
			    InetAddress address = InetAddress.getByName(ipString);
			    String nameString = address.getHostName();
			    ipComponent = new SingleIpComponentNamed(ipBigInteger, nameString);
            } catch (UnknownHostException uhe) {
            	//fine - can't get a name from it
            }
        } catch (IllegalArgumentException iae) {
            //not an IP address, so look it up as a host name
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				OutputStreamWriter writer = new OutputStreamWriter(stream, "ISO-10646-UTF-1");
				writer.write(generic);
				writer.close();
				generic = stream.toString();
            } catch (IOException e) {
    		}
            // A DNS lookup; the component keeps the encoded text as its name.
            InetAddress address = InetAddress.getByName(generic);
            ipBigInteger = IpConversion.toIpNbr(address.getHostAddress());
            ipComponent = new SingleIpComponentNamed(ipBigInteger, generic);
        }
        return ipComponent;
    }

    public IpComponent createIpComponent(BigInteger ipNumber) {
        return new SingleIpComponent(ipNumber);
    }
    public IpComponent createIpComponent(String ipv6) {
        return new SingleIpComponent(ipv6);
    }    
    public String compose(IpComponent component) {
        return component.toString();
    }

	/**
	 * Reads the whole reader and splits its content by the delimiter
	 */
	private StringTokenizer createTokenizer(Reader reader) throws IOException {
		StringBuffer buf = new StringBuffer();
		char[] arr = new char[1000];
		int len = -1;
		// Reads the whole input into memory before tokenising.
		while ((len = reader.read(arr)) >= 0) {
		    buf.append(arr, 0, len);
		}
				
		// StringTokenizer treats each character of the delimiter as a separator, so the default
		// ",\n" splits on a comma or a newline.
		StringTokenizer st = new StringTokenizer(buf.toString(), this.delimiter);
		return st;
	}
}
