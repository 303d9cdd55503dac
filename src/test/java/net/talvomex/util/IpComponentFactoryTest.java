package net.talvomex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashSet;
import java.util.Iterator;

import org.junit.Test;

public class IpComponentFactoryTest
{
  private static IpComponent ip(String address)
  {
    return new SingleIpComponent(IpConversion.toIpNbr(address));
  }

  @Test
  public void parsedListHoldsAddressesRangesWildcardsAndCidrBlocks() throws Exception
  {
    IpComponent list = IpComponentFactory.newInstance().parse(
        "10.0.0.1, 10.1.*,\n192.168.0.0/24, 10.0.0.9-10.0.0.5,, # comment");
    assertTrue(list.contains(ip("10.0.0.1")));
    assertTrue(list.contains(ip("10.1.200.3")));
    assertTrue(list.contains(ip("192.168.0.255")));
    assertTrue(list.contains(ip("10.0.0.5")));
    assertTrue(list.contains(ip("10.0.0.9")));
    assertFalse(list.contains(ip("10.0.0.10")));
    assertFalse(list.contains(ip("10.2.0.0")));
    assertFalse(list.contains(ip("192.168.1.0")));
    int count = 0;
    for (Iterator i = list.iterator(); i.hasNext(); i.next())
    {
      count++;
    }
    assertEquals(4, count);
  }

  @Test
  public void rangeContainsOnlyRangesInsideIt() throws Exception
  {
    IpComponent range = IpComponentFactory.newInstance().parseNetworkRange("10.0.0.0-10.0.0.255");
    assertTrue(range.contains(IpComponentFactory.newInstance().parseNetworkRange("10.0.0.10-10.0.0.20")));
    assertFalse(range.contains(IpComponentFactory.newInstance().parseNetworkRange("10.0.0.10-10.0.1.0")));
    assertEquals("10.0.0.0-10.0.0.255", range.toString());
  }

  @Test
  public void unresolvedBogusTokenFailsTheParse() throws Exception
  {
    try
    {
      IpComponentFactory.newInstance().parse("10.0.0.1, 10.0.0.300");
      fail("bad address accepted");
    }
    catch (IllegalArgumentException expected)
    {
    }
  }

  @Test
  public void subnetMaskGivesPrefixLength() throws Exception
  {
    assertEquals(24, IpComponentFactory.parseSubnet("255.255.255.0"));
    assertEquals(0, IpComponentFactory.parseSubnet("0.0.0.0"));
    assertEquals(32, IpComponentFactory.parseSubnet("255.255.255.255"));
    try
    {
      IpComponentFactory.parseSubnet("255.0.255.0");
      fail("non-contiguous mask accepted");
    }
    catch (Exception expected)
    {
    }
    IpComponent block = IpComponentFactory.newInstance().parseNetworkSubnet("10.36.10.0", "255.255.255.0");
    assertTrue(block.contains(ip("10.36.10.200")));
    assertFalse(block.contains(ip("10.36.11.0")));
  }

  @Test
  public void sameAddressFromNumberAndStringIsOneSetEntry()
  {
    HashSet set = new HashSet();
    set.add(ip("10.0.0.1"));
    set.add(new SingleIpComponent("10.0.0.1"));
    assertEquals(1, set.size());
  }
}
