package net.talvomex.rssp.issdk;

import java.util.Vector;

/**
 * The licensing of the native ISSDK: it checks the licence keys and counts the licensed sensors.
 * Needs the native library loaded (by IssdkInterface).
 */
public class IssdkLicense
{
    /**
     * Checks the licences and fills the stats, contact infos and licences.
     * @return 0, or the error code (see getErrorMsg)
     */
    public long initialize(Vector vecLicenseStatsProp, Vector vecLicenseStats, Vector vecContactInfo,
        Vector vecLicenses, String strLicenseRepository, String strCustomerName, String strCustomerEmail,
        String strKeyDirectory)
    {
        return Initialize(vecLicenseStatsProp, vecLicenseStats, vecContactInfo, vecLicenses,
            strLicenseRepository, strCustomerName, strCustomerEmail, strKeyDirectory);
    }

    /**
     * Counts the key based licences again.
     * @return 0, or the error code
     */
    public long refreshKeyBasedCounts(Vector vecLicenseStats, Vector vecContactInfo, Vector vecLicenses)
    {
        return RefreshKeyBasedCounts(vecLicenseStats, vecContactInfo, vecLicenses);
    }

    /**
     * Counts the licensed sensors again into the vector.
     * @return 0, or the error code
     */
    public long refreshSensorCounts(Vector vecLicenseStats)
    {
        return RefreshSensorCounts(vecLicenseStats);
    }

    /**
     * @return the key library credentials (XML), or empty
     */
    public String getKeyLibCredentials()
    {
        return GetKeyLibCredentials();
    }

    public String getErrorMsg(long errorCode)
    {
        return GetErrorMsg(errorCode);
    }

    public long getTraceLevel()
    {
        return GetTraceLevel();
    }

    private native long Initialize(Vector vecLicenseStatsProp, Vector vecLicenseStats, Vector vecContactInfo,
        Vector vecLicenses, String strLicenseRepository, String strCustomerName, String strCustomerEmail,
        String strKeyDirectory);
    private native long RefreshKeyBasedCounts(Vector vecLicenseStats, Vector vecContactInfo, Vector vecLicenses);
    private native long RefreshSensorCounts(Vector vecLicenseStats);
    private native String GetKeyLibCredentials();
    private native String GetErrorMsg(long errorCode);
    private native long GetTraceLevel();
}
