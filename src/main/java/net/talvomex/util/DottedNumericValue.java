package net.talvomex.util;

import java.io.Serializable;

/**
 * A version or address made of numbers separated by dots ("6.2.1"). Values compare part by part,
 * numerically; a missing part counts as 0, so "6" equals "6.0". The empty string has no parts.
 */
public class DottedNumericValue implements Comparable, Serializable
{
    private final String value;

    private final long[] subValues;

    /**
     * @throws NumberFormatException if a part is not a number
     * @throws IllegalArgumentException if there are more parts than getMaxSubVersions allows
     */
    public DottedNumericValue(String aValue)
    {
        value = aValue;
        if (aValue.length() == 0)
        {
            subValues = new long[0];
            return;
        }
        String[] parts = aValue.split("\\.", -1);
        if (parts.length > getMaxSubVersions())
        {
            throw new IllegalArgumentException("Too many parts in " + aValue);
        }
        subValues = new long[parts.length];
        for (int i = 0; i < parts.length; i++)
        {
            subValues[i] = convertSubValueToNumber(parts[i]);
        }
    }

    public static DottedNumericValue stringToDottedNumericValue(String valueStr)
    {
        return new DottedNumericValue(valueStr);
    }

    protected long convertSubValueToNumber(String subValue)
    {
        return Long.parseLong(subValue);
    }

    /**
     * The most parts a value may have.
     */
    protected int getMaxSubVersions()
    {
        return Integer.MAX_VALUE;
    }

    private long getSubValue(int index)
    {
        return index < subValues.length ? subValues[index] : 0L;
    }

    public int compareTo(Object o)
    {
        DottedNumericValue other = (DottedNumericValue) o;
        int count = Math.max(subValues.length, other.subValues.length);
        for (int i = 0; i < count; i++)
        {
            long mine = getSubValue(i);
            long theirs = other.getSubValue(i);
            if (mine != theirs)
            {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }

    public boolean equals(Object o)
    {
        return (o instanceof DottedNumericValue) && compareTo(o) == 0;
    }

    public int hashCode()
    {
        // Trailing zero parts are left out, as compareTo ignores them.
        int length = subValues.length;
        while (length > 0 && subValues[length - 1] == 0)
        {
            length--;
        }
        int result = 17;
        for (int i = 0; i < length; i++)
        {
            result = 37 * result + (int) (subValues[i] ^ (subValues[i] >>> 32));
        }
        return result;
    }

    public String toString()
    {
        return value;
    }
}
