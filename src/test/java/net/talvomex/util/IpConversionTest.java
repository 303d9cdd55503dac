package net.talvomex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.net.InetAddress;

import org.junit.Test;

public class IpConversionTest
{
  @Test
  public void dottedAddressAndNumberConvertBothWays()
  {
    assertEquals(BigInteger.valueOf(167772161L), IpConversion.toIpNbr("10.0.0.1"));
    assertEquals(BigInteger.valueOf(4294967295L), IpConversion.toIpNbr("255.255.255.255"));
    assertEquals("10.0.0.1", IpConversion.toIp(BigInteger.valueOf(167772161L)));
    assertEquals("200.1.2.3", IpConversion.toIp((Object) Long.valueOf(IpConversion.toIpNbr("200.1.2.3").longValue())));
    try
    {
      IpConversion.toIpNbr("1.2.3.256");
      fail("octet above 255 accepted");
    }
    catch (IllegalArgumentException expected)
    {
    }
    try
    {
      IpConversion.toIpNbr("1..2.3");
      fail("three octets accepted");
    }
    catch (IllegalArgumentException expected)
    {
    }
  }

  @Test
  public void cidrBlockGivesFirstAndLastAddress() throws Exception
  {
    assertRange("192.168.1.0", "192.168.1.255", IpConversion.getIPAddressRange("192.168.1.77/24"));
    assertRange("200.0.0.0", "200.255.255.255", IpConversion.getIPAddressRange("200.1.2.3/8"));
    assertRange("10.1.1.1", "10.1.1.1", IpConversion.getIPAddressRange("10.1.1.1"));
    assertRange("0.0.0.0", "255.255.255.255", IpConversion.getIPAddressRange("1.2.3.4/0"));
    assertRange("801:0:0:0:0:0:0:0", "801:ffff:ffff:ffff:ffff:ffff:ffff:ffff", IpConversion.getIPAddressRange("801::/16"));
    assertRange("2001:db8:0:0:0:0:0:0", "2001:db8:0:0:ffff:ffff:ffff:ffff", IpConversion.getIPAddressRange("2001:db8::1/64"));
    assertRange("2001:db8:0:0:0:0:0:100", "2001:db8:0:0:0:0:0:1ff", IpConversion.getIPAddressRange("2001:db8::1aa/120"));
  }

  @Test
  public void expandWildcardV6FillsTheMissingFields()
  {
    assertEquals("1:0:0:0:0:0:0:2", IpConversion.expandWildcardV6("1::2"));
    assertEquals("0:0:0:0:0:0:0:1", IpConversion.expandWildcardV6("::1"));
    assertEquals("fe80:0:0:0:0:0:0:0/10", IpConversion.expandWildcardV6("fe80::/10"));
    assertEquals("1:2:3:4:5:6:7:8", IpConversion.expandWildcardV6("1:2:3:4:5:6:7:8"));
  }

  @Test
  public void v6AddressSplitsIntoTwoLongsAndBack() throws Exception
  {
    InetAddress address = InetAddress.getByName("2001:db8::ff00:42:8329");
    Long[] parts = IpConversion.toLongArray(address);
    assertEquals(address, IpConversion.toInetAddress(parts[0], parts[1]));
    assertEquals(Long.valueOf(0x20010db800000000L), parts[0]);
  }

  private static void assertRange(String first, String last, InetAddress[] range)
  {
    assertEquals(first, range[0].getHostAddress());
    assertEquals(last, range[1].getHostAddress());
  }
}
