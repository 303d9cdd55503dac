package net.talvomex.rssp.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * A config property value that holds a list, written as its items separated by commas
 * (e.g. "lastModified,size,crc").
 */
public class Property extends ArrayList
{
    public static final String SEPARATOR = ",";

    /**
     * Splits the value at its commas; a null value gives an empty list.
     */
    public Property(String value)
    {
        if (value != null)
        {
            StringTokenizer st = new StringTokenizer(value, SEPARATOR);
            while (st.hasMoreTokens())
            {
                add(st.nextToken().trim());
            }
        }
    }

    public Property(Collection values)
    {
        super(values);
    }

    /**
     * @return the items joined by commas
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        for (Iterator i = iterator(); i.hasNext();)
        {
            buf.append(i.next());
            if (i.hasNext())
            {
                buf.append(SEPARATOR);
            }
        }
        return buf.toString();
    }
}
