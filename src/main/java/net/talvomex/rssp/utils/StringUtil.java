package net.talvomex.rssp.utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The string helpers of net.talvomex.util.StringUtil, with those the server code adds.
 */
public class StringUtil extends net.talvomex.util.StringUtil
{
    /**
     * @return the text quoted so that a regular expression matches it literally
     */
    public static String escapeRegex(String text)
    {
        return Pattern.quote(text);
    }

    /**
     * @return each item put into the MessageFormat pattern as its {0}
     */
    public static String[] collect(String pattern, Collection<?> items)
    {
        String[] result = new String[items.size()];
        int i = 0;
        for (Object item : items)
        {
            result[i++] = MessageFormat.format(pattern, item);
        }
        return result;
    }

    /**
     * @return the simple name of the class with its first letter in lower case,
     *         e.g. "quartzTrigger" for QuartzTrigger
     */
    public static String toCamelCase(Class clazz)
    {
        String name = clazz.getSimpleName();
        return name.substring(0, 1).toLowerCase() + name.substring(1);
    }

    /**
     * @return the entries that are neither null nor empty, in their order
     */
    public static String[] removeEmptyEntries(String[] entries)
    {
        List<String> result = new ArrayList<String>(entries.length);
        for (String entry : entries)
        {
            if (!isNullOrEmpty(entry))
            {
                result.add(entry);
            }
        }
        return result.toArray(new String[result.size()]);
    }
}
