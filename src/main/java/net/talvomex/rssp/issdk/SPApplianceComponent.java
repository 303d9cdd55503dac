package net.talvomex.rssp.issdk;

/**
 * The ISSDK component of a SiteProtector appliance: a core component that also reports the
 * appliance's update and disk state.
 */
public class SPApplianceComponent extends CoreComponent
{
    public SPApplianceComponent(String sensorType, long componentID, String ip) throws IssdkException
    {
        super(sensorType, componentID, ip);
    }

    /**
     * @return the reboot state after operating system updates
     */
    public String getOSUpdateState()
    {
        return GetOSUpdateState(GetControllerInstance());
    }

    /**
     * @return the reboot state after other updates
     */
    public String getNonOSUpdateState()
    {
        return GetNonOSUpdateState(GetControllerInstance());
    }

    public String getDiskUsageDescription()
    {
        return GetDiskUsageDescription(GetControllerInstance());
    }

    private native String GetOSUpdateState(long controllerInstance);
    private native String GetNonOSUpdateState(long controllerInstance);
    private native String GetDiskUsageDescription(long controllerInstance);
}
