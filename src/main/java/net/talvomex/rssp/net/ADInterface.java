/*
 * Wraps the native "ADInterface" library behind one lazily created instance: construction loads
 * the library and runs its initialization, and each public method forwards to a private native
 * method. Methods whose native call returns a long status store it in the shared retCode field,
 * throw ADInterfaceException when it is non-zero, and otherwise return the Vector that the native
 * side filled. getCurrentRetCode therefore reports the status of whichever of initialize,
 * unInitialize, getUser, getUsersNbt or getDomainControllers ran last.
 */
package net.talvomex.rssp.net;

import java.util.Vector;

import net.talvomex.rssp.entity.ADConfigSetting;
import net.talvomex.rssp.entity.ADDomainController;
import net.talvomex.rssp.entity.ADUser;

public class ADInterface
{
    private static ADInterface instance = null;
    /**
     * Guards initialize so that native Initialize runs only until it succeeds once; a failed
     * attempt leaves this false, so a later call tries again.
     */
    private boolean initialized = false;
    /**
     * Last status from the status-checked native calls; isRootDomain, testConnection,
     * getHostNameByIp and getUserEmail leave it unchanged.
     */
    private long retCode=0L;
    
    /**
     * The library must be loaded before initialize, because the native methods are bound from it;
     * a missing library surfaces as UnsatisfiedLinkError from loadLibrary.
     */
    private ADInterface()
    {
        System.loadLibrary("ADInterface");
        try
        {
            initialize();
            return;
        }
        catch (ADInterfaceException ade)
        {
            // Only the message is kept, so the native status code does not reach callers of
            // getInstance.
            throw new RuntimeException(ade.getMessage());
        }
    }

    /**
     * Synchronized so that concurrent first callers cannot both load the library and initialize;
     * the instance methods are not synchronized and all write the same retCode.
     */
    public static synchronized ADInterface getInstance()
    {
        if (instance == null)
            instance = new ADInterface();
        return instance;
    }
    
    public void initialize() throws ADInterfaceException
    {
        if (!initialized)
        {
            retCode = Initialize();
            if (retCode != 0L)
                throw new ADInterfaceException(getErrorMessage(retCode), retCode);
            else
                initialized = true;
        }
    }

    /**
     * The text does not vary with the code; the code itself travels as the exception's second
     * argument.
     */
    private String getErrorMessage(long retCode)
    {
        return "What is the error msg ?";
    }
    
    public void unInitialize() throws ADInterfaceException
    {
        if (initialized)
        {
            retCode = UnInitialize();
            if (retCode != 0L)
                throw new ADInterfaceException(getErrorMessage(retCode), retCode);
        }
    }
    
    public Vector getUser(String dnsName, ADConfigSetting config) throws ADInterfaceException 
    {
        ADUser oSample = new ADUser();
        Vector users = new Vector();
        // The native side appends results to the empty Vector it is handed; on status 0 that same
        // Vector is returned, so an empty Vector means no users were found rather than a failure.
        retCode = GetUser(dnsName,users,oSample, config);
        if (retCode != 0L)
            throw new ADInterfaceException(getErrorMessage(retCode), retCode);
        return users;
    }
    
    public Vector getUsersNbt(int dstIpAddr, int timeLimitSecs) throws ADInterfaceException 
    {
        ADUser oSample = new ADUser();
        Vector users = new Vector();
        // Same contract as getUser, but the host is given as an int address and the lookup is
        // bounded by timeLimitSecs.
        retCode = GetUsersNbt(dstIpAddr,users,oSample, timeLimitSecs);
        if (retCode != 0L)
            throw new ADInterfaceException(getErrorMessage(retCode), retCode);
        return users;
    }
    
    public Vector getDomainControllers(ADConfigSetting config) throws ADInterfaceException
    {
        ADDomainController Sample = new ADDomainController();
        Vector DCs = new Vector();
        retCode = GetDomainControllers(DCs,Sample, config);
        if (retCode != 0L)
            throw new ADInterfaceException(getErrorMessage(retCode), retCode);
        return DCs;
    }

    public boolean isRootDomain(String domain, ADConfigSetting config) throws ADInterfaceException
    {
        // Returns the native answer directly, with no status check and no update of retCode.
        return IsRootDomain(domain, config);
    }

    public String testConnection(ADConfigSetting config) throws ADInterfaceException {
        String error = TestConnection(config);
        return error;
    }

    public long getCurrentRetCode()
    {
        return retCode;
    }

    public String getHostNameByIp(int dstIpAddr, int timeLimitSecs)
        throws ADInterfaceException
    {
        String hostName = GetHostNameByIp(dstIpAddr, timeLimitSecs);
        return hostName;
    }

    public long getUserEmail(Vector Users, ADConfigSetting config) throws ADInterfaceException
    {
        ADUser oSample = new ADUser();
        // The native status is returned to the caller instead of being checked; results come back
        // through the ADUser objects already in the Users Vector.
        return GetUserEmail(Users, config, oSample);
    }

    /**
     * These declarations must match the symbols exported by the native library; changing a name or
     * signature causes UnsatisfiedLinkError when the method is first called.
     */
    private native String TestConnection(ADConfigSetting config)throws ADInterfaceException;
    private native long Initialize() throws ADInterfaceException;
    private native long UnInitialize() throws ADInterfaceException;
    private native String GetHostNameByIp(int dstIpAddr, int timeLimitSecs)
        throws ADInterfaceException;
    private native long GetUser(String dnsName, Vector Users, ADUser Sample,
            ADConfigSetting config) throws ADInterfaceException;
    private native long GetUsersNbt(int dstIpAddr, Vector Users, ADUser Sample,
            int timeLimitSecs) throws ADInterfaceException;
    private native long GetDomainControllers(Vector DCs, ADDomainController Sample,
            ADConfigSetting config) throws ADInterfaceException;
    private native boolean IsRootDomain(String domain, ADConfigSetting config);
    private native long GetUserEmail(Vector Users, ADConfigSetting config,
            ADUser sample) throws ADInterfaceException;
}
