/*
 * Looks up an enum constant by comparing each constant's toString() to the input without case, in
 * declaration order; without a match, one overload returns null and the other the given default.
 */
package net.talvomex.rssp.utils;

import java.util.EnumSet;

public class EnumUtil
{
    public static <E extends Enum<E>> E valueOfIgnoreCase(Class<E> c, String s)
    {
        for (E e : EnumSet.allOf(c))
        {
            if (e.toString().equalsIgnoreCase(s))
                return e;
        }

        return null;
    }

    public static <E extends Enum<E>> E valueOfIgnoreCase(Class<E> c, String s, E defaultValue)
    {
        for (E e : EnumSet.allOf(c))
        {
            if (e.toString().equalsIgnoreCase(s))
                return e;
        }

        return defaultValue;
    }
}
