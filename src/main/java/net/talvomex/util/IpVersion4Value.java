package net.talvomex.util;

/**
 * A dotted value of at most four parts, each from 0 to 255.
 */
public class IpVersion4Value extends DottedNumericValue
{
    /** Empty IP value. */
    public static final IpVersion4Value EMPTY_IPV4_VALUE = new IpVersion4Value("");

    /**
     * Constructs an IpVersion4Value.
     * @param aValue value string
     */
    public IpVersion4Value(String aValue)
    {
        super(aValue);
    }

    /**
     * Converts a String to an IpVersion4Value.
     * @param valueStr the value string
     * @return the IpVersion4Value
     */
    public static IpVersion4Value stringToIpVersion4ValueValue( String valueStr)
    {
        // An empty string, or a string that fails to parse, gives the shared EMPTY_IPV4_VALUE
        // rather than throwing.
        if ( valueStr.length() == 0 )
            return EMPTY_IPV4_VALUE;

        // Check for bad format
        try
        {
            return new IpVersion4Value(valueStr);
        }
        catch (NumberFormatException nfe)
        {
            return EMPTY_IPV4_VALUE;
        }
        catch (IllegalArgumentException iae)
        {
            return EMPTY_IPV4_VALUE;
        }
    }

    public static DottedNumericValue stringToDottedNumericValue(String valueStr)
    {
        throw new NumberFormatException();
    }

    protected long convertSubValueToNumber(String subValue)
    {
        // parseInt runs before the null and empty checks, so those inputs throw
        // NumberFormatException and never reach the later tests.
        if (  (Integer.parseInt(subValue) > 255) || (subValue == null) || subValue.length() == 0 ) throw new IllegalArgumentException();
		// Each part is stored as one more than its value, so 0 maps to 1.
		return super.convertSubValueToNumber(subValue) + 1L;
    }

    protected int getMaxSubVersions()
    {
        return 4;
    }
}
