package net.talvomex.util;

import java.util.Arrays;

/**
 * Array helpers.
 */
public class ArrayUtil
{
    protected ArrayUtil()
    {
        // Utility class should not have public constructor
    }

    /**
     * Hash code built from the elements of the array, so arrays with equal elements hash alike.
     */
    public static int hashCode(Object[] array)
    {
        return Arrays.hashCode(array);
    }
}
