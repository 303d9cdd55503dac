package net.talvomex.rssp.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NetworkInterfaceTest
{
  @Test
  public void aNullAddressClearsTheAddress()
  {
    NetworkInterface nic = new NetworkInterface("10.0.0.1");
    nic.setIpv4address(null);
    assertNull(nic.getIpv4address());
    assertEquals(0L, nic.getIpv4Number());
  }
}
