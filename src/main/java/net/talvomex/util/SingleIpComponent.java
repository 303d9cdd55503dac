package net.talvomex.util;

import java.math.BigInteger;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Description: Class representing a single IP Address (no subnet).
 *
 */
public class SingleIpComponent implements IpComponent, Comparable
{
    /** The IP address **/
    BigInteger ip;

    /** The IPv6 address **/
    String ipv6;

    /**
     * The iterator returned when {@link #iterator()} is called.
     */
    class SingleIpIterator implements Iterator
    {
        /**
         * One instance per iterator() call, so every iteration gives this component once.
         */
        boolean nextCalled = false;
        /**
         * Returns true if the iteration has more elements.
         * (In other words, returns true if next
         * would return an element rather than
         * throwing an exception.)
         *
         * @return true if the iterator has more
         * elements.
         */
        public boolean hasNext()
        {
            return !nextCalled;
        }

        /**
         * Returns the next element in the iteration.
         *
         * @return the next element in the iteration.
         * @throws NoSuchElementException if the iteration
         * has no more elements.
         */
        public Object next()
        {
            if (!nextCalled)
            {
                nextCalled = true;
                return SingleIpComponent.this;
            }
            throw new NoSuchElementException();
        }

        /**
         * Not supported.
         *
         * @throws UnsupportedOperationException Always.
         */
        public void remove()
        {
            throw new UnsupportedOperationException("Method remove() not yet implemented.");
        }
    }

    /**
     * Constructor for the Singleton IP
     * @param ipNbr The IP
     */
    public SingleIpComponent(BigInteger ipNbr)
    {
        this.ip = ipNbr;
    }

    /**
     * Alternate constructor to be used if the IP has IPv6 format.
     * @param ipv6 The IPv6 address
     */
    public SingleIpComponent(String ipv6)
    {
        this.ipv6 = ipv6;
    }

    /**
     * Compares this IP with the specified object for order, by address.
     * Objects that are not SingleIpComponents are ordered before this one.
     *
     * @param obj the Object to be compared.
     * @return a negative integer, zero, or a positive integer as this object
     * is less than, equal to, or greater than the specified object.
     */
    public int compareTo(Object obj)
    {
        if (this == obj)
        {
            return 0;
        }

        // Short-circuit check right away for a proper type of Object
        if (!(obj instanceof SingleIpComponent))
        {
            // Any other type ranks this one after it, so the order is not symmetric with such
            // objects.
            return 1;
        }

        SingleIpComponent sipc = (SingleIpComponent)obj;

        // Both sides go through their string forms, so a BigInteger address and an IPv6 string can
        // be compared.
        InetAddress endIPv6 = IpConversion.toInetAddress(this.toString());
        InetAddress startIPv6 = IpConversion.toInetAddress(sipc.toString());
        return (new IpComparator()).compare(endIPv6,startIPv6);

    }

    /**
     * Return true is this IpComponent fully holds or "contains" the argument IpComponent and false otherwise.
     * @param component To compare.
     * @return true is this IpComponent fully holds or "contains" the argument IpComponent and false otherwise.
     */
    public boolean contains(IpComponent component)
    {
        Iterator i = component.iterator();
        while (i.hasNext())
        {
            IpComponent comp = (IpComponent)i.next();

            // Holds only when every address the argument yields equals this one; a component
            // yielding none is contained.
            if (this.compareTo(comp) != 0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing.
     * @param component
     */
    public void add(IpComponent component)
    {
    }

    /**
     * Gets the single IP as BigInteger.
     * 
     */
    public BigInteger getBigInteger()
    {
        return ip;
    }

    /**
     * Gets the single IP as IPv6 String format.
     *
     */
    public String getIPv6()
    {
        return ipv6;
    }

    /**
     * Iterates only one time, returned this objec.
     *
     * @return SingleIpIterator - in this case the one entry only.
     */
    public Iterator iterator()
    {
        return new SingleIpIterator();
    }

    /**
     * Gets the String representation of this IP.
     */
    public String toString()
    {
        if(ipv6 != null)
            return ipv6;
        return IpConversion.toIp(getBigInteger());
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof SingleIpComponent))
        {
            return false;
        }
        // Equality follows compareTo, so two components with the same address are equal however
        // they were built.
        int i = compareTo(obj);
        if (i == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public int hashCode()
    {
        int result = 17;
        // Hashes the address parsed from the string form, as compareTo does, so equal components
        // hash alike however they were built.
        result = 37 * result + IpConversion.toInetAddress(this.toString()).hashCode();
        return result;
    }

    public void accept(IpComponentVisitor visitor)
    {
        visitor.visitSingleIpComponent(this);
    }

	public void each(IpComponentVisitor ipComponentVisitor)
	{
		ipComponentVisitor.visitSingleIpComponent(this);
	}
}
