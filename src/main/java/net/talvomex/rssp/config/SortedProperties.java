package net.talvomex.rssp.config;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class will sort properties for helping conf files look "neater".
 */
public class SortedProperties extends Properties
{
    /**
     * Constructor.
     * Calls the superclass.
     */
    public SortedProperties()
    {
        super();
    }

    /**
     * Constructor.
     * Calls the superclass.
     */
    public SortedProperties(Properties defaults)
    {
        super(defaults);
    }

    /**
     * The SortedEnumeration Class.
     */
    public class SortedEnumeration implements Enumeration
    {
        Iterator iterator;

        /**
         * Constructor.
         * Initializes the iterator.
         */
        public SortedEnumeration(Set set)
        {
            iterator = set.iterator();
        }

        /**
         * @return true if the iterator has more elements.
         */
        public boolean hasMoreElements()
        {
            return iterator.hasNext();
        }

        /**
         * @return the next element of the iterator.
         */
        public Object nextElement()
        {
            return iterator.next();
        }
    }

    /**
     * Returns a SortedEnumeration
     */
    public Enumeration keys()
    {
        // The keys are sorted so that writing the properties comes out in key order.
        return new SortedEnumeration(keySet());
    }

    /**
     * Sorts the set.
     */
    public Set keySet()
    {
        // Returns a sorted copy, so changes to the returned set do not reach the properties,
        // unlike the Properties default.
        return (Collections.synchronizedSet(new TreeSet(super.keySet())));
    }
}
