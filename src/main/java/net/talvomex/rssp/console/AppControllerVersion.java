package net.talvomex.rssp.console;

import java.text.DateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Reads the console version and date from system properties and compares dotted version strings.
 */
public class AppControllerVersion
{
    public static final String VERSION_KEY = "SP-Console-Version";

    public static final String VERSION_DATE = "SP-Console-Date";

    /**
     * Compare two versions. Retrieve only the the highest reported version out of both.
     * 
     * @param sensorVersion the first version. May be null.
     * @param controllerVersion the second version. May be null. 
     * @return the highest reported version out of both..
     */
    public static String getHighestReportedVersion(final String sensorVersion
      , final String controllerVersion) 
    {
      // A null argument just yields the other one; if both are null the result is null.
      if (sensorVersion != null) {
        if (controllerVersion != null) {
          return compareVersion(sensorVersion, controllerVersion);
        } else {        
          return sensorVersion;
        }
      } else {
        return controllerVersion;
      }
    }

    /**
     * Compares two dot-separated versions segment by segment.
     * 
     * @param aVersionOne
     *            the first version to check
     * @param aVersionTwo
     *            the second version to check
     * @return aHighestVersion the high version of the two
     */
    protected static String compareVersion(String aVersionOne, String aVersionTwo)
    {
        // Only dots split segments, so "1.10" compares as 1 then 10 and beats "1.9".
        final StringTokenizer VERSION_ONE_TOKENIZER = new StringTokenizer(aVersionOne, ".");
        final StringTokenizer VERSION_TWO_TOKENIZER = new StringTokenizer(aVersionTwo, ".");
        // The loop runs over the longer version; the shorter one reads as 0 for its missing
        // segments.
        int aLargestTokenCount = VERSION_ONE_TOKENIZER.countTokens() > VERSION_TWO_TOKENIZER
                .countTokens() ? VERSION_ONE_TOKENIZER.countTokens() : VERSION_TWO_TOKENIZER
                .countTokens();

        for (int i = 0; i < aLargestTokenCount; i++)
        {
            int aSubVersionOne = getInt(VERSION_ONE_TOKENIZER);
            int aSubVersionTwo = getInt(VERSION_TWO_TOKENIZER);

            if (aSubVersionOne > aSubVersionTwo)
            {
                // The first segment that differs decides; for example "2.0.1" against "2.1"
                // returns "2.1".
                return aVersionOne;
            }
            else if (aSubVersionTwo > aSubVersionOne)
            {
                return aVersionTwo;
            }
        }
        // On a tie, such as "1.0" against "1", the second argument is returned.
        return aVersionTwo;
    }

    private static int getInt(StringTokenizer aTokenizer)
    {
        try
        {
            // A segment too large for an int also ends up as 0 through the NumberFormatException
            // handler.
            return Integer.parseInt(aTokenizer.nextToken());
        }
        catch (NumberFormatException badVersion)
        {
            // segment is not a number
            return 0;
        }
        catch (NoSuchElementException ohWell)
        {
            // no more tokens
            return 0;
        } // end try

    }

    public static String localizeDate(Date aDate)
    {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(aDate);
    }

    public static String getVersionDate()
    {
        return System.getProperty(VERSION_DATE);
    }

    public static String getVersion()
    {
        return System.getProperty(VERSION_KEY);
    }

    /**
     * Check the version stored in the System properties.
     *
     * @return whether or not the version has been set
     */
    public static boolean isValidVersion()
    {
        // An empty version string counts as unset.
        return getVersion() != null && !getVersion().equals("");
    }

}
