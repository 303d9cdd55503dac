/*
 * Names policy types by number and tells which numbers are real policy types. Each type number is
 * also the index of its message key. getPolicyTypeName renders all keys once on first use, then
 * serves them from a cache, falling back to raw keys when the bundle lacks one.
 */
package net.talvomex.rssp.constants;

import java.util.MissingResourceException;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class PolicyConstants 
{
    public static final int INVALID_POLICY_ID       = -1;
    public static final int INVALID_POLICY_TYPE     = 0;
    
    public static final int POLTYPE_INTERNET_SCANNER = 1;
    public static final int UNKNOWN                 = 2;
    public static final int POLTYPE_NETWORK_SENSOR  = 3;
    public static final int POLTYPE_SERVER_SENSOR   = 4;

    private static final String[] ARR_TYPE_KEYS = 
    {
        "PolicyConstants.Type.InvalidPolicyType",
        "PolicyConstants.Type.InternetScannerPolicy",
        "PolicyConstants.Type.Unknown",
        "PolicyConstants.Type.NetworkSensorPolicy",
        "PolicyConstants.Type.ServerSensorPolicy"
    };

    private static final String[] arrTypeString = new String[ARR_TYPE_KEYS.length];
    private static boolean loadedTypes = false;
    
	public PolicyConstants()
	{
	}
    
    public static String getPolicyTypeName(int policyType)
    {
        String retval = "";
        if ((!loadedTypes))
        {
            loadTypeStrings();
        }
        // The test is > 0, not >= 0, so 0, negative values and anything from 5 up all get the
        // InvalidPolicyType text. UNKNOWN (2) still gets its own text.
        if (policyType > 0 && policyType < ARR_TYPE_KEYS.length)
        {
            retval = arrTypeString[policyType];
        }
        else
        {
            retval = arrTypeString[INVALID_POLICY_TYPE];
        }
        return retval;
    }

    public static void loadTypeStrings()
    {
        try
        {
            for (int i = 0; (i < ARR_TYPE_KEYS.length); i++)
            {        
                LocalizedMessage msg = new LocalizedMessage(ARR_TYPE_KEYS[i]);
                arrTypeString[i] = msg.renderMessage();
            }
        }
        catch (MissingResourceException mre)
        {
            // A missing key replaces every entry with its raw key, including those rendered before
            // the failure.
            for (int i = 0; (i < ARR_TYPE_KEYS.length); i++)
            {        
                arrTypeString[i] = ARR_TYPE_KEYS[i];
            }
        }
        loadedTypes = true;
    }

    /**
     * Accepts 1, 3 and 4 only. UNKNOWN (2) has a display name but is not valid here, and neither
     * is 0.
     */
    public static boolean isValidPolicyType(int commandId)
    {
        boolean retval = false;
        switch (commandId)
        {
            case POLTYPE_INTERNET_SCANNER:
            case POLTYPE_NETWORK_SENSOR:
            case POLTYPE_SERVER_SENSOR:
                retval = true;
                break;
        }
        return retval;
    }

}
