package net.talvomex.rssp.issdk;

import java.io.File;

/**
 * Console harness (sensor controller "-test" option): loads the native ISSDK interface from the
 * install (the parent of the working directory) and prints the settings it reports.
 */
public class IssdkInterfaceTester
{
    public static void startTester()
    {
        String parentDir = new File(System.getProperty("user.dir")).getParent();
        IssdkInterface issdkInterface = null;
        try
        {
            issdkInterface = new IssdkInterface(parentDir, "IssdkInterfaceTester", true);
            System.out.println("IssdkInterface loaded from " + parentDir);
            System.out.println("Trace level: " + issdkInterface.getIssdkInterfaceTraceLevel());
            System.out.println("Master name: " + issdkInterface.getMasterName());
            System.out.println("Max concurrent connections: " + issdkInterface.getMaxConcurrentConnections());
            System.out.println("Default timeout: " + issdkInterface.getDefaultTimeout());
            System.out.println("XPU timeout: " + issdkInterface.getXpuTimeout());
            System.out.println("Slow poll interval: " + issdkInterface.getSlowPollInterval());
            System.out.println("Schema location: " + issdkInterface.getSchemaLocation());
            System.out.println("Install home: " + issdkInterface.getSiteProtectorInstallHome());
        }
        catch (IssdkException e)
        {
            System.out.println("IssdkException caught: " + e.getMessage());
        }
        catch (UnsatisfiedLinkError e)
        {
            System.out.println("Native interface not available: " + e.getMessage());
        }
        finally
        {
            if (issdkInterface != null)
            {
                System.out.println("Uninitialize returned: " + issdkInterface.cleanupNativeInstance());
            }
        }
    }
}
