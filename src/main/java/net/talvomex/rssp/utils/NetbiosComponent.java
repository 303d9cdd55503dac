package net.talvomex.rssp.utils;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class NetbiosComponent {
	
	public static final int TYPE_NAME = 1;
	public static final int TYPE_IP   = 2;
	
	String netbiosName;
	String netbiosDomain;
	private NativeServicesManager nativeManager = new NativeServicesManager();
	private Logger trace;
	
	protected static final String LEGAL_OTHER_CHARS = "-_";
	protected static final String ID_LINE_EXCLUDE_PREFIX = "IS~";
	protected static final String ID_LINE_NETBIOS_NAME = "<00>  UNIQUE";
	protected static final String ID_LINE_NETBIOS_DOMAIN = "<00>  GROUP";
	protected static final int OFFSET_NETBIOS_NAME = 4;
	protected static final int CHARS_NETBIOS_NAME = 15;
	protected static final long NETBIOS_LOOKUP_TIMEOUT = 3000L;

	public NetbiosComponent( String host, int type )
	{
		netbiosName = new String("");
		netbiosDomain = new String("");
		trace = Logger.getLogger( getClass().getName() );
		
		if ( host != null )
			this.resolveInfo( host, type );
	}

	public String getName()
	{
		return netbiosName;
	}
	public String getDomain()
	{
		return netbiosDomain;
	}
	
    /**
     * On other platforms nothing is resolved, and both fields stay empty strings.
     */
    protected void resolveInfo( String host, int type )
    {
		//	If Windows, first use a C native to query NETBIOS info,
		//	then fall back to running nbtstat and scraping its output.
    	if ( WindowsCommand.isWindowsPlatform() )
    	{
    		String[] info = null;
    		try
    		{
    			info = nativeManager.getNetBIOSInfoTimeOut( host );
    		}
    		catch (NativeServicesException nse)
    		{
    			if ( trace.isInfoEnabled() )
    				trace.info( nse.getMessageEtc() );
    		}
    		// The native result is kept only when both the name and the domain are non-empty.
    		// Otherwise nbtstat runs and may overwrite them.
    		if ( info != null )
    			if ( info.length == 2 )
    		{
    				netbiosName = info[0];
    				netbiosDomain = info[1];
    				if ( netbiosName != null )
    				if ( netbiosName.length() > 0 )
    				if ( netbiosDomain != null )
    				if ( netbiosDomain.length() > 0 )
    					return;
    		}
    		
			// The host is placed in a command line, so only letters, digits, '.', '-' and '_' are
			// allowed, and a leading '-' is rejected so the host cannot be read as an option.
			if ( !isLegalHost( host ) )
				return;

			// -A looks up by IP address and -a by name. Any type other than TYPE_NAME uses -A.
			String command = "nbtstat.exe -A " + host;
			if ( type == TYPE_NAME )
				command = "nbtstat.exe -a " + host;
				
			WindowsCommand commandNbtstat = new WindowsCommand(command, NETBIOS_LOOKUP_TIMEOUT);
			Iterator itStdOut = commandNbtstat.getStdOut().iterator();
			while (itStdOut.hasNext())
			{
				// Parse each line of output for the netbios name and domain.
				String strOut = (String)itStdOut.next();
				if (strOut.indexOf(ID_LINE_NETBIOS_NAME) >= 0)
				{
					// Extract the netbios name from this line of parsed output
					int startIndex = OFFSET_NETBIOS_NAME;
					// The name is read from the columns at offsets 4 through 18 of the line. A
					// matching line shorter than 19 characters makes substring throw.
					int endIndex = CHARS_NETBIOS_NAME + startIndex;
					String name = strOut.substring(startIndex, endIndex);
					
					//Removes white space added aherad of name
					name = name.trim();
					
					//Names with the excluded prefix are skipped.
					if (!name.startsWith(ID_LINE_EXCLUDE_PREFIX))
					{
						netbiosName = name;
					}
				}
				else if (strOut.indexOf(ID_LINE_NETBIOS_DOMAIN) >= 0)
				{
					// Extract the netbios domain from this line of parsed output
					int startIndex = OFFSET_NETBIOS_NAME;
					int endIndex = CHARS_NETBIOS_NAME + startIndex;
					String domain = strOut.substring(startIndex, endIndex);
					//Removes extra white space added in front of domain
					domain = domain.trim();
					
					//Domains with the excluded prefix are skipped.
					if (!domain.startsWith(ID_LINE_EXCLUDE_PREFIX))
					{
						netbiosDomain = domain;
					}
				}
				
				// Stops at the first line that completes both values, so later lines never replace
				// them.
				if ( (this.netbiosName.length() > 0) && (this.netbiosDomain.length() > 0) )
					break;
			}  //end while (itStdOut.hasNext())
    	} // end if ( WindowsCommand.isWindowsPlatform() )
	}

	private static boolean isLegalHost( String host )
	{
		if ( host.length() == 0 || host.charAt(0) == '-' )
			return false;
		for ( int i = 0; i < host.length(); i++ )
		{
			char c = host.charAt(i);
			if ( !Character.isLetterOrDigit(c) && c != '.' && LEGAL_OTHER_CHARS.indexOf(c) < 0 )
				return false;
		}
		return true;
	}
	
}
