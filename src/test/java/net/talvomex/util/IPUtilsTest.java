package net.talvomex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class IPUtilsTest
{
  @Test
  public void isValidAcceptsOnlyFourOctetsUpTo255()
  {
    assertTrue(IPUtils.isValid("192.168.0.255"));
    assertFalse(IPUtils.isValid("192.168.0.256"));
    assertFalse(IPUtils.isValid("192.168.0"));
    assertFalse(IPUtils.isValid("192.168..1"));
    assertFalse(IPUtils.isValid("192.168.0.1."));
    assertFalse(IPUtils.isValid("192.168.x.1"));
    assertFalse(IPUtils.isValid(null));
  }

  @Test
  public void isValidCIDRChecksPrefixLengthOfBothVersions()
  {
    assertTrue(IPUtils.isValidCIDR("10.0.0.0/8"));
    assertTrue(IPUtils.isValidCIDR("10.0.0.1"));
    assertFalse(IPUtils.isValidCIDR("10.0.0.0/33"));
    assertFalse(IPUtils.isValidCIDR("10.0.0.256/8"));
    assertTrue(IPUtils.isValidCIDR("fe80::/10"));
    assertTrue(IPUtils.isValidCIDR("2001:db8:0:0:0:0:0:1/128"));
    assertFalse(IPUtils.isValidCIDR("fe80::/129"));
    assertFalse(IPUtils.isValidCIDR("2001:db8:0:0:0:0:0:10000"));
    assertFalse(IPUtils.isValidCIDR("2001:db8::g"));
    assertFalse(IPUtils.isValidCIDR("host"));
  }

  @Test
  public void isValidCIDRTakesNoExtraNumberWithoutSlashAsPrefix()
  {
    assertFalse(IPUtils.isValidCIDR("10.0.0.1.8"));
    assertFalse(IPUtils.isValidCIDR("1:2:3:4:5:6:7:8:9"));
  }

  @Test
  public void getIPRangeForGivesLowerAddressFirst()
  {
    assertArrayEquals(new String[] {"172.18.20.0", "172.18.20.255"}, IPUtils.getIPRangeFor("172.18.20.*"));
    assertArrayEquals(new String[] {"10.0.0.0", "10.255.255.255"}, IPUtils.getIPRangeFor("10.*"));
    assertArrayEquals(new String[] {"10.0.0.2", "10.0.0.10"}, IPUtils.getIPRangeFor(" 10.0.0.10-10.0.0.2 "));
    assertArrayEquals(new String[] {"192.168.1.5", "192.168.1.5"}, IPUtils.getIPRangeFor("192.168.1.5"));
    String[] v6 = IPUtils.getIPRangeFor("fe80::/64");
    assertArrayEquals(new String[] {"fe80:0:0:0:0:0:0:0", "fe80:0:0:0:ffff:ffff:ffff:ffff"}, v6);
  }

  @Test
  public void getIPRangeForRejectsEmptyOrHalfRanges()
  {
    String[] bad = {"", "10.0.0.1-", "fe80::zz"};
    for (int i = 0; i < bad.length; i++)
    {
      try
      {
        IPUtils.getIPRangeFor(bad[i]);
        fail("accepted '" + bad[i] + "'");
      }
      catch (IllegalArgumentException expected)
      {
      }
    }
  }

  @Test
  public void compareIpsIsNumericNotTextual()
  {
    assertTrue(IPUtils.compareIps("9.0.0.1", "10.0.0.1") < 0);
    assertTrue(IPUtils.compareIps("10.0.0.20", "10.0.0.3") > 0);
    assertTrue(IPUtils.compareIps("10.0.0.3", "010.000.000.003") == 0);
  }
}
