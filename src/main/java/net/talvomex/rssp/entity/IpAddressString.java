/*
 * Parses a dotted IPv4 string into four integers and orders addresses octet by octet. The
 * constructor throws InvalidIPException with a localized message for the wrong token count, a
 * leading or trailing dot, or an octet outside 0 to 255. A non-numeric octet raises
 * NumberFormatException instead.
 */
package net.talvomex.rssp.entity;

import java.util.StringTokenizer;

import net.talvomex.rssp.entity.exceptions.InvalidIPException;
import net.talvomex.rssp.i18n.LocalizedMessage;

public class IpAddressString implements Comparable
{
  public IpAddressString ( String ip ) throws InvalidIPException
  {

     StringTokenizer strTok = new StringTokenizer( ip, ".", false );
     int node;
     // StringTokenizer skips empty tokens, so "1..2.3" yields three tokens and fails here.
     // "1.2.3.4." still yields four tokens, so it needs the dot check below.
     if ( strTok.countTokens() != 4 )
     {
        Object[] args = { ip };
        LocalizedMessage msg = new LocalizedMessage( "InvalidIPException.InvalidIPAddress", args );
        throw new InvalidIPException( msg );
     }

     //checks whether the ip-address is in an inappropriate format (XXX.) or
     //(.XXX)
     if ( ip.endsWith(".") || ip.startsWith( "." ) )
     {
        Object[] args = { ip };
        LocalizedMessage msg = new LocalizedMessage("InvalidIPException.InvalidIPAddress", args );
        throw new InvalidIPException( msg );
     }

     int index = 0;
     while ( strTok.hasMoreTokens() )
     {
           try
           {
               node = Integer.parseInt( strTok.nextToken() );
               ipValue[ index++ ] = node;
           }
           catch ( NumberFormatException e )
           {
                 throw e;
           }

           if ( node < 0 || node > 255 )
           {
                Object[] args = { ip };
                LocalizedMessage msg = new LocalizedMessage("InvalidIPException.InvalidIPAddress", args );
                throw new InvalidIPException( msg );
           }
      }
  } //end of constructor

  public int compareTo( Object obj )
  {
    int ret=0;

    IpAddressString other = (IpAddressString)obj;

    for ( int i=0 ; i< 4 ; i++ )
    {
      ret = ipValue[ i ] - other.ipValue[ i ];
      if ( ret != 0 )
           return ret;
    }

    return ret;

  }

  private int[] ipValue = new int[ 4 ];
}
