/*
 * Maps license key status codes to display text loaded through LocalizedMessage. Each status code
 * from 0 to 10 is also the index of its message key in ARR_STATUS_KEYS, so the constants and the
 * array must stay in the same order. The first call to getLicenserStatusString renders every key
 * once into arrStatusString, and later calls read that cache. If the bundle lacks an entry, the
 * raw keys are shown instead.
 */
package net.talvomex.rssp.constants;

import java.util.MissingResourceException;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class LicenseConstants
{

    public LicenseConstants()
	{
	}

	public static final int LICENSE_TYPE_ISS_SENSOR     = 0;
	public static final int LICENSE_TYPE_ISS_AGENT      = 1;

	/**
	 * Minus one lies outside the key array, so getLicenserStatusString reports it with the
	 * unknown-status text.
	 */
	public static final int LICENSE_KEY_STATUS_UNKNOWN = -1;
	public static final int LICENSE_KEY_STATUS_KEY_GOOD = 0;
	public static final int LICENSE_KEY_STATUS_KEY_NOT_FOUND = 1;
	public static final int LICENSE_KEY_STATUS_KEY_CORRUPT = 2;
	public static final int LICENSE_KEY_STATUS_KEY_MAIN_EXP  = 3;
	public static final int LICENSE_KEY_STATUS_KEY_EXP       = 4;
	public static final int LICENSE_KEY_STATUS_KEY_NON_UNIQUE= 5;
	public static final int LICENSE_KEY_STATUS_KEY_NEW       = 6;
	public static final int LICENSE_KEY_STATUS_KEY_COUNT_ERROR = 7;
	public static final int LICENSE_KEY_STATUS_MAIN_ALMOST_EXP = 8;
	public static final int LICENSE_KEY_STATUS_ALMOST_EXP      = 9;
	public static final int LICENSE_KEY_STATUS_RESTRICTED  = 10;

	public static final int UNLIMITED_NUMBER = Integer.MAX_VALUE;

	private static String ARR_STATUS_KEYS[] = {
                                    "LicenseConstants.Status.KeyGood",
                                    "LicenseConstants.Status.KeyNotFound",
                                    "LicenseConstants.Status.KeyCorrupt",
                                    "LicenseConstants.Status.KeyMaintenanceExpired",
                                    "LicenseConstants.Status.KeyExpired",
                                    "LicenseConstants.Status.KeyNotUnique",
                                    "LicenseConstants.Status.KeyNew",
                                    "LicenseConstants.Status.KeyDeviceCountError",
                                    "LicenseConstants.Status.KeyMaintenanceAlmostExpired",
                                    "LicenseConstants.Status.KeyAlmostExpired",
                                    "LicenseConstants.Status.KeyRestricted"
                                       };
    private static String STATUS_UNKNOWN_KEY = "LicenseConstants.Status.Unknown";
    /**
     * Holds the key itself until loadStatusStrings renders it, and stays the raw key if rendering
     * fails.
     */
    private static String STATUS_UNKNOWN_STRING = STATUS_UNKNOWN_KEY;

    private static String[] arrStatusString = new String[ARR_STATUS_KEYS.length];

    private static boolean loadedStatus = false;

	public static String getLicenserStatusString( int iType )
	{
        String retval = "";
        // Loads lazily on first use. loadStatusStrings sets the flag whether rendering succeeded
        // or fell back to keys, so a failed load is not retried by this method.
        if ((!loadedStatus))
        {
            loadStatusStrings();
        }
        // Example: 4 returns the rendered KeyExpired text, while 11 or LICENSE_KEY_STATUS_UNKNOWN
        // (-1) take the unknown branch.
        if (iType >= 0 && iType < ARR_STATUS_KEYS.length)
        {
            retval = arrStatusString[iType];
        }
        else
        {
            retval = STATUS_UNKNOWN_STRING;
        }
        return retval;
	}

    public static void loadStatusStrings()
    {
        try
        {
            for (int i = 0; (i < ARR_STATUS_KEYS.length); i++)
            {        
                LocalizedMessage msg = new LocalizedMessage(ARR_STATUS_KEYS[i]);
                arrStatusString[i] = msg.renderMessage();
            }
            STATUS_UNKNOWN_STRING = new LocalizedMessage(STATUS_UNKNOWN_KEY).renderMessage();
        }
        catch (MissingResourceException mre)
        {
            // One missing key replaces the whole table with raw keys, including entries rendered
            // before the failure, so the table is never left half localized.
            for (int i = 0; (i < ARR_STATUS_KEYS.length); i++)
            {        
                arrStatusString[i] = ARR_STATUS_KEYS[i];
            }
        }
        loadedStatus = true;
    }
}
