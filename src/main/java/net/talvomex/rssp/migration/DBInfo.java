package net.talvomex.rssp.migration;

import java.util.Properties;

import net.talvomex.util.StringUtil;

/**
 * Holds connection settings for one site database; getUrl builds the jTDS connection string and
 * getConnectionProperties the login from them.
 */
public class DBInfo
{
	String strDatabaseName = "RealSecureDB";
	private String strInstance = "";
	
	protected String mdfPath = "c:\\Program Files\\ISS\\SiteProtector\\Site Database\\Data\\RealSecureDB.mdf";
	protected String ldfPath = "c:\\Program Files\\ISS\\SiteProtector\\Site Database\\Data\\RealSecureDBLog.ldf";

	
	protected boolean isPiedmont = false;
	
	public boolean isPiedmont()
	{
		return isPiedmont;
	}
	
	public void isPiedmont(boolean set)
	{
		isPiedmont = set;
	}
	
	public String getDatabaseName()
	{
		return strDatabaseName;
	}
	
	public void setDatabaseName(String name)
	{
		strDatabaseName = name;
	}	
	
    // returns the connection url using the current db name
	public String getUrl()
	{
		return getUrl(strDatabaseName);
	}

    // returns the connection url for the master db
	public String getMasterUrl()
	{
		return getUrl("master");
	}
	
	private boolean bUseCurrentWindowsUser = false;
	
	public void setUseCurrentWindowsUser(boolean trueOrFalse)
	{
		bUseCurrentWindowsUser = trueOrFalse;
	}
	
	public boolean useCurrentWindowsUser()
	{
		return bUseCurrentWindowsUser;
	}	
	
	private boolean bSSL = true;
	
	public void setUsingSSL( boolean ssl )
	{
		bSSL = ssl;
	}
	
	public boolean isUsingSSL()
	{
		return bSSL;
	}	
	
	private String strSSLoption = "request";
  		
	public static final String SSL_OPTION_REQUEST = "request";
	public static final String SSL_OPTION_REQUIRE = "require";
	public static final String SSL_OPTION_AUTHENTICATE = "authenticate";
	public static final String SSL_OPTION_OFF = "off";
		
	public String getSSLoption() {
		return strSSLoption;
	}	
	/**
	 * Sets the ssl option used in the connection url.
	 * <p>Accepted values (case-insensitive):
	 * <ul>
	 * <li><code>authenticate</code></li>
	 * <li><code>require</code></li>
	 * <li><code>request</code> - the default</li>
	 * <li><code>off</code></li>
	 * </ul>
	 * Any other value falls back to <code>request</code>.
	 * @param option One of <code>authenticate</code>, <code>require</code>, <code>request</code> or <code>off</code>
	 */	
	public void setSSLoption(String option) {
		//	Check parameters.
		if (!SSL_OPTION_AUTHENTICATE.equalsIgnoreCase(option)
			&& !SSL_OPTION_REQUEST.equalsIgnoreCase(option)
			&& !SSL_OPTION_REQUIRE.equalsIgnoreCase(option)
			&& !SSL_OPTION_OFF.equalsIgnoreCase(option)){
			strSSLoption=SSL_OPTION_REQUEST;
		} else {
			// Stored in lower case, so "REQUIRE" is saved as "require".
			strSSLoption=option.toLowerCase();
		}
	}	
	
	public String getUrl(String databaseName)
	{
        String url = "jdbc:jtds:sqlserver://" + getIPAddress() + ":1433/" + databaseName;
        
        // When SSL is disabled the url always carries ssl=off, whatever the stored option is.
        url = url + ";ssl=" + ( isUsingSSL() ?  strSSLoption : "off" );   
        
        // An instance name is only appended when setIPAddress found one after a backslash.
        if( !StringUtil.isNullOrEmpty( strInstance ) )
        {
        	url = url + ";instance=" + strInstance;
        }
        
		return url;		
	}

	/**
	 * Returns the login for a connection to getUrl, kept out of the url so that a ';' in a value
	 * stays part of it.
	 */
	public Properties getConnectionProperties()
	{
		Properties props = new Properties();
		
        // With the current Windows user nothing is added, so the driver falls back to its own
        // integrated login.
        if(!useCurrentWindowsUser()) {
            if(!isNTAuthentication()) {
            	// The password is taken as raw bytes in the platform charset and passed as a
            	// connection property; a null password throws here.
            	props.setProperty("user", getUsername());
            	props.setProperty("password", new String(getPassword()));
            }
            else {
            	
            	int indexColon = username.indexOf("\\");
            	String user = "";
            	String domain = "";
            	
            	if(indexColon >= 0) {
            		domain =  username.substring(0,indexColon);
            		user = username.substring(indexColon + "\\".length());
            	}
            	else {
            		user =  username;
            		domain = "localhost";
            	}
            	
            	// With a null password no credentials are added at all, not even the user or
            	// domain.
            	if(password!=null) {
            		props.setProperty("domain", domain);
            		props.setProperty("user", user);
            		props.setProperty("password", new String(password));
            	}
            }
        }
        
		return props;
	}

    private String strIP = "";
    
    public String getIPAddress()
    {
    	return strIP;
    }
    
    public void setIPAddress(String ip)
    {
    	// "host\SQLEXPRESS" gives host "host" and instance "SQLEXPRESS". A later call without a
    	// backslash keeps the old instance, and a null ip throws.
    	if( ip.contains("\\"))
    	{
    		int index = ip.indexOf("\\");
    		strIP = ip.substring(0, index);
    		strInstance = ip.substring( index + 1, ip.length() ).trim();	    		
    	}
    	else
    	{
    		strIP = ip;	
    	}
    }
	    
	private String username = "";
	private byte[] password = null;
	private boolean bIsNTUser = false;
	private boolean bHasSysAdminPermission = false;

	public boolean hasSysAdminPermission()
	{
		return bHasSysAdminPermission;
	}

	public void setHasSysAdminPermission(boolean hasPermission)
	{
		bHasSysAdminPermission = hasPermission;
	}

	public boolean isNTAuthentication() 
	{
		return bIsNTUser;
	}
	
	public void setIsNTAuthentication(boolean ntUser)
	{
		bIsNTUser = ntUser;
	}
	
	public String getUsername()
	{
		return username;
	}
	
	public void setUsername(String name)
	{
		username = name;
	}
	
	public byte[] getPassword()
	{
		return password;
	}
	/**
	 * Returns a string like "0x0A1B", or empty when there is no password or it has no bytes.
	 */
	public String getPasswordHexString()
	{
		if(password != null && password.length > 0)
			return "0x" + Utils.byteArrayToHexString(password).toUpperCase();
		else return "";
	}
	
	public void setPassword(byte[] password)
	{
		this.password = password;
	}

	public DBInfo(){}
	public DBInfo(String name, byte[] password, boolean isNTUser)
	{
		this.username = name;
		this.password = password;
		this.bIsNTUser = isNTUser;
	}

	/**
	 * Forwards to the typed overload. Two objects that are equal may still have different hash
	 * codes, since hashCode is not overridden.
	 */
	public boolean equals(Object object)
	{
		if(object != null && object instanceof DBInfo)
			return equals((DBInfo)object);
		else return false;
	}
	
	/**
	 * NT logins compare only the user name and the NT flag. SQL logins also compare the passwords
	 * as hex strings, so a null password and an empty one count as equal.
	 */
	public boolean equals(DBInfo diOther)
	{
		return ( diOther != null &&
				username.equals( diOther.getUsername() ) &&
				(bIsNTUser == diOther.isNTAuthentication() ) && 
				(bIsNTUser || (this.getPasswordHexString().equalsIgnoreCase( diOther.getPasswordHexString()) ) ) );
	}
	
	public String toString()
	{
		return username + " - " + (bIsNTUser ? "NT" : "SQL"); 
	}
	
	//Shared db info of the source and destination sites
	private static DBInfo fromSite = new DBInfo();
	private static DBInfo toSite = new DBInfo();

	public static DBInfo getFromSiteDBInfo()
	{
		return fromSite;
	}

	public static DBInfo getToSiteDBInfo()
	{
		return toSite;
	}
	
	private boolean bIsDetached = false;
	
	
	public static final String JDBC_DRIVER_CLASS = "net.sourceforge.jtds.jdbc.Driver";
	
	public boolean isDetached()
	{
		return bIsDetached;
	}
	
	public void setDetached(boolean detached)
	{
		bIsDetached = detached;			
	}

	/**
	 * @return Returns the strInstance.
	 */
	public String getNameInstance()
	{
		return strInstance;
	}

}
