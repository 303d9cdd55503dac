/*
 * Compares and splits dot-separated version strings. consoleNeedsUpdate compares the numeric
 * components of a console version against the server version given at construction, left to right,
 * and throws NumberFormatException for null, non-numeric or too-short console input. The static
 * helpers pick single components out of a version or drop its last one, working on the text
 * without parsing numbers.
 */
package net.talvomex.rssp.consoleupdate.server;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * UpdateVersionParser
 * 
 * This class can parse the domain of version strings found for console update
 * (like console version no; server version no; etc). 
 * 
 */
public class UpdateVersionParser
{
    private String serverVersion;
    
    public UpdateVersionParser(String serverVersion)
    {
        this.serverVersion = serverVersion;
    }
    
    /**
     * Uses the server version held since construction.
     */
    public boolean consoleNeedsUpdate(String consoleVersion) throws NumberFormatException
    {
        return consoleNeedsUpdate(consoleVersion, getServerVersion());
    }
    
    /**
     * consoleNeedsUpdate, compares dot notated versions of numbers to each other. 
     * 
     * @param consoleVersion
     * @param serverVersion
     * @return Boolean, true if consoleVersion needs an update for serverVersion
     * @throws NumberFormatException if we cannot extract an int value from consoleVersion or serverVersion
     */
    protected boolean consoleNeedsUpdate(String consoleVersion, String serverVersion) throws NumberFormatException
    {
        if ((serverVersion != null) && (consoleVersion != null))
        {
            StringTokenizer serverToken = new StringTokenizer(serverVersion, ".");
            StringTokenizer consoleToken = new StringTokenizer(consoleVersion, ".");
            
            //compare the two.
            while(serverToken.hasMoreTokens())
            {
                int consoleVer=0;
                int serverVer=0;
                try
                {
                    // The console token is taken first, so a console version with fewer
                    // components, e.g. "4.2" against "4.2.1", fails here on the third pass.
                    String consoleTokenStr = consoleToken.nextToken();
                    consoleVer=Integer.parseInt(consoleTokenStr);
                    String serverTokenStr = serverToken.nextToken();
                    serverVer=Integer.parseInt(serverTokenStr); 
                }
                catch (NoSuchElementException ex)
                {
                    String msg="Console version="+consoleVersion+" is too short and does not match Server version="+serverVersion;
                    throw new NumberFormatException(msg);
                }                       
                if ( consoleVer< serverVer){
                    return true;
                } else if ( consoleVer> serverVer){
                    return false;
                } 
            }
        } 
        else 
        {
            String msg="Unable to parse Server version="+serverVersion +" and Console version="+consoleVersion;
            throw new NumberFormatException(msg);
        }
        
        // Reached when every server component equals the matching console component.
        return false;
    }
    
    public String getServerVersion()
    {
        return serverVersion;
    }
    
    /**
     * Joins the components with no separator, e.g. "4.2.1" gives "421"; null gives "".
     */
    protected String convertFromDotNotation(String consoleVersion)
    {
        StringBuffer buffer = new StringBuffer();
        
        if (consoleVersion != null) {
            StringTokenizer st = new StringTokenizer(consoleVersion, ".");
            while (st.hasMoreTokens()) {
                buffer.append(st.nextToken());
            }
        }
        
        return buffer.toString();
    }

    /**
     * Plain integer comparison of two single components; either one non-numeric throws.
     */
    protected boolean isConsoleSubVersionSmaller(String consoleVersion, String serverVersion) throws NumberFormatException
    {
        int consoleVer=Integer.parseInt(consoleVersion);
        int serverVer=Integer.parseInt(serverVersion);
        
        if ( consoleVer< serverVer){
            return true;
        }
        return false;
    }
    
    public static String getMajorVersion(String version)
    {
        StringTokenizer token = new StringTokenizer( version, "." );
        if( token.countTokens() >= 1 ){
            return token.nextToken();
        }
        return version;
    }
    
    public static String getMinorVersion(String version)
    {
        StringTokenizer token = new StringTokenizer( version, "." );
        if( token.countTokens() >= 2 ){
            token.nextToken();
            return token.nextToken();
        }
        return "";
    }
    
    public static String getMicroVersion(String version)
    {
        StringTokenizer token = new StringTokenizer( version, "." );
        if( token.countTokens() >= 3 ){
            token.nextToken();
            token.nextToken();
            return token.nextToken();
        }
        return "";
    }

    public static String getBuildNumber(String version)
    {
        StringTokenizer token = new StringTokenizer( version, "." );
        String lastPart = "";
        if( token.countTokens() > 1 ){
            while( token.hasMoreTokens() ){
                lastPart = token.nextToken();
            }
        }
        return lastPart;
    }

    
    public static String breakOffBuildNumber(String version)
    {
        int index = version.lastIndexOf(".");
        if( index > 0 ){
            return version.substring(0, index);
        }
        return version;
    }
}
