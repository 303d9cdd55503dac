/*
 * Maps on-demand monitoring status codes to localized text and converts the MSS_STATUS_* strings
 * into those codes. Each code from 0 to 5 is the index of its message key. getStatusKey falls back
 * to the invalid key for anything out of range, so any value from convertFromMssStatus can be
 * passed to getStatusString.
 */
package net.talvomex.rssp.constants;

import net.talvomex.rssp.console.I18n;
import net.talvomex.util.StringUtil;

public class OnDemandStatus
{
    public static final int ON_DEMAND_STATUS_NOT_MONITORED      =   0;
    public static final int ON_DEMAND_STATUS_MONITORED          =   1;
    public static final int ON_DEMAND_STATUS_REJECTED           =   2;
    public static final int ON_DEMAND_STATUS_ENABLE_PENDING     =   3;
    public static final int ON_DEMAND_STATUS_DISABLE_PENDING    =   4;
    public static final int ON_DEMAND_STATUS_MONITORED_WITH_ERROR =   5;

    private static final String[]  m_strOnDemandStatusKeys = 
    { 
        "OnDemandStatus.NotMonitored",
        "OnDemandStatus.Monitored",
        "OnDemandStatus.Rejected",
        "OnDemandStatus.EnablePending",
        "OnDemandStatus.DisablePending",
        "OnDemandStatus.MonitoredWithError"
    };
    
    public static final String INVALID_STATUS_KEY     =   "OnDemandStatus.Invalid";

    public static final String MSS_STATUS_DEPLOYMENT_IN_PROCESS =  "Deployment In Process";
    public static final String MSS_STATUS_DEPLOYMENT_COMPLETD   =   "Deployment Complete";
    public static final String MSS_STATUS_ACTIVE            =   "Active";
    public static final String MSS_STATUS_INACTIVE          =   "Inactive";
    public static final String MSS_STATUS_REJECTED          =   "Rejected";

    public static final int MSS_WS_ERROR_CODE_NO_ERROR          =   0;
    public static final int MSS_WS_ERROR_CODE_DEVICE_NOT_FOUND  =   2;
    public static final int MSS_WS_ERROR_CODE_EXCEED_LIMIT      =   3;
    public static final int MSS_WS_ERROR_CODE_DEVICE_EXISTS     =   6;

    public OnDemandStatus()
	{
	}

    public static String getStatusString(int iStatus)
    {
         // Nothing is cached here: every call resolves the key through I18n again.
         return I18n.getInstance().getI18n(getStatusKey(iStatus));
    }


    private static String getStatusKey(int iStatus)
    {
        String strKey = INVALID_STATUS_KEY;
        // Example: 5 yields MonitoredWithError, while 6 or -1 yields OnDemandStatus.Invalid.
        if (iStatus >= 0 && iStatus < m_strOnDemandStatusKeys.length)
        {
            strKey = m_strOnDemandStatusKeys[iStatus];
        }
        return strKey;
    }
    
    // Unrecognized or empty statuses map to an out-of-range (invalid) status value
    public static int convertFromMssStatus(String mssStatus)
    {
        // The key array length, 6 here, is the first value getStatusKey rejects.
        int retval = m_strOnDemandStatusKeys.length;
        if (!StringUtil.isNullOrEmpty(mssStatus))
        {
            // Matching ignores case, so "active" and "ACTIVE" both give MONITORED. No string maps
            // to DISABLE_PENDING or MONITORED_WITH_ERROR.
            if (mssStatus.equalsIgnoreCase(MSS_STATUS_DEPLOYMENT_IN_PROCESS))
                retval = ON_DEMAND_STATUS_ENABLE_PENDING;
            else if (mssStatus.equalsIgnoreCase(MSS_STATUS_DEPLOYMENT_COMPLETD) || mssStatus.equalsIgnoreCase(MSS_STATUS_ACTIVE))
                retval = ON_DEMAND_STATUS_MONITORED;
            else if (mssStatus.equalsIgnoreCase(MSS_STATUS_INACTIVE))
                retval = ON_DEMAND_STATUS_NOT_MONITORED;
            else if (mssStatus.equalsIgnoreCase(MSS_STATUS_REJECTED))
                retval = ON_DEMAND_STATUS_REJECTED;
        }
        return retval;
    }

}
