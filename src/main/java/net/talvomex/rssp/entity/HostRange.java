package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.math.BigInteger;

import net.talvomex.util.SingleIpComponent;

/* This class is used to represent a Range of host
 * This is inclusive of one or more hosts.
 *
 */
public class HostRange implements Serializable
{
    protected Host startHost = new Host();
    protected Host endHost = new Host();
    protected BigInteger hostCount =  new BigInteger( "0" );

    /**
     * constructor
     */
    public HostRange()
    {
    }

    /**
     * Constructor for a range holding a single host.
     * @param ipNbr
     */
    public HostRange( BigInteger ipNbr )
    {
        // Start and end are the same address, so the count is 1 and toString prints the dns name
        // or the single host.
        this();

        this.startHost.setHostIpNbr( ipNbr );
        this.endHost.setHostIpNbr( ipNbr );
        this.hostCount = BigInteger.valueOf( 1 );
    }

    /**
     * Constructor
     *
     * @param startIpComp the ipv4 or ipv6 address of the start of the host range
     * @param endIpComp the ipv4 or ipv6 address of the end of the host range
     */
    public HostRange( SingleIpComponent startIpComp,
                      SingleIpComponent endIpComp )
    {
        this();
        // constructor
        BigInteger startIP = startIpComp.getBigInteger();

        startHost.setHostIpNbr( startIP );
        endHost.setHostIpNbr( endIpComp.getBigInteger() );

        hostCount = endIpComp.getBigInteger().subtract( startIpComp.getBigInteger() );

        // Increment by 1 so that start and end will be included in count.
        hostCount = hostCount.add( BigInteger.valueOf( 1 ) );
    }

    /**
     * set the dns name for this host range.
     *
     * @param dnsName - String representing the dns name
     */
    public void setDnsName( String dnsName )
    {
        // The dns name is kept on the start host only; the end host never carries one.
        startHost.setDnsName( dnsName );
    }

    /**
     * get the dns name for this host range.
     *
     * @return String - representing the dns name
     */
    public String getDnsName()
    {
        return startHost.getDnsName();
    }

    public int getHostCount()
    {
        // intValue keeps only the low 32 bits, so a count above Integer.MAX_VALUE, as a large ipv6
        // range can give, comes back truncated and possibly negative.
        return hostCount.intValue();
    }

    public BigInteger getStartIP()
    {
        return startHost.getHostIpNbr();
    }

    public BigInteger getEndIP()
    {
        return endHost.getHostIpNbr();
    }

    /**
     * get the dns name or ip address of a single host, or the range of hosts, as a string
     */
    @Override
    public String toString()
    {
        String str = "";

        // A count of exactly 1 prints one host, preferring its dns name; any other count,
        // including 0 from a default-built range, prints "start - end".
        if ( hostCount.intValue() == 1 )
        {
            if ( startHost.getDnsName() != null )
            {
                str = startHost.getDnsName();
            }
            else
            {
                str = startHost.toString();
            }
        }
        else
        {
            str += startHost.toString();
            str += " - ";
            str += endHost.toString();
        }

        return str;
    }
}
