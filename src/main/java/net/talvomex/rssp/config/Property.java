package net.talvomex.rssp.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A config property value that holds a list, written as its items separated by commas
 * (e.g. "lastModified,size,crc").
 */
public class Property
{
    public static final String SEPARATOR = ",";

    private final List values = new ArrayList();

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
                values.add(st.nextToken().trim());
            }
        }
    }

    public Property(Collection items)
    {
        values.addAll(items);
    }

    public int size()
    {
        return values.size();
    }

    public Object get(int index)
    {
        return values.get(index);
    }

    /**
     * @return the items (the live list)
     */
    public List getValues()
    {
        return values;
    }

    /**
     * @return the items joined by commas
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        for (Iterator i = values.iterator(); i.hasNext();)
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
