package net.talvomex.rssp.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class MajorMinorStringVersionTest
{
  private static MajorMinorStringVersion v(String text)
  {
    return new MajorMinorStringVersion(text);
  }

  @Test
  public void onlyMajorAndMinorCountForEqualityAndOrder()
  {
    assertEquals(v("2.5.3"), v("2.5.x Beta"));
    assertEquals(v("2.5.3").hashCode(), v("2.5").hashCode());
    assertEquals("3.5", v("3.5.12.12 Beta").toString());
    assertEquals("3.0", v("3.x").toString());
    assertFalse(v("2.5").equals(v("2.6")));
    assertEquals(0, v("2.5.1").compareTo(v("2.5.9")));
    assertTrue(v("2.10").compareTo(v("2.9")) > 0);
    assertTrue(v("3.0").compareTo(v("2.99")) > 0);
    MajorMinorStringVersion[] sorted = {v("10.1"), v("2.10"), v("2.9"), v("1.0")};
    Arrays.sort(sorted);
    assertEquals("[1.0, 2.9, 2.10, 10.1]", Arrays.toString(sorted));
  }
}
