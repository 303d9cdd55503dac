package net.talvomex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DottedNumericValueTest
{
  private static int compare(String a, String b)
  {
    return new DottedNumericValue(a).compareTo(new DottedNumericValue(b));
  }

  @Test
  public void comparesPartByPartNumerically()
  {
    assertTrue(compare("6.2.1", "6.0") > 0);
    assertTrue(compare("6.10", "6.9") > 0);
    assertTrue(compare("5.99.99", "6") < 0);
    assertEquals(0, compare("6", "6.0.0"));
    assertEquals(new DottedNumericValue("6"), new DottedNumericValue("6.0"));
    assertEquals(new DottedNumericValue("6").hashCode(), new DottedNumericValue("6.0").hashCode());
    try
    {
      new DottedNumericValue("6.x");
      fail("non-numeric part accepted");
    }
    catch (NumberFormatException expected)
    {
    }
  }

  @Test
  public void ipv4ValueTakesAtMostFourPartsUpTo255()
  {
    IpVersion4Value value = IpVersion4Value.stringToIpVersion4ValueValue("10.0.0.1");
    assertEquals("10.0.0.1", value.toString());
    assertTrue(value.compareTo(IpVersion4Value.stringToIpVersion4ValueValue("10.0.0.0")) > 0);
    assertTrue(value.compareTo(IpVersion4Value.stringToIpVersion4ValueValue("9.255.255.255")) > 0);
    assertSame(IpVersion4Value.EMPTY_IPV4_VALUE, IpVersion4Value.stringToIpVersion4ValueValue("10.0.0.256"));
    assertSame(IpVersion4Value.EMPTY_IPV4_VALUE, IpVersion4Value.stringToIpVersion4ValueValue("1.2.3.4.5"));
    assertSame(IpVersion4Value.EMPTY_IPV4_VALUE, IpVersion4Value.stringToIpVersion4ValueValue("1.x"));
    assertSame(IpVersion4Value.EMPTY_IPV4_VALUE, IpVersion4Value.stringToIpVersion4ValueValue(""));
  }
}
