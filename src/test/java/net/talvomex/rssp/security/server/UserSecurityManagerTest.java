package net.talvomex.rssp.security.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.SecureRandom;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.security.LeaseExpiredException;
import net.talvomex.rssp.security.SecurityToken;
import net.talvomex.rssp.security.TokenLease;

import org.junit.After;
import org.junit.Test;

public class UserSecurityManagerTest
{
  private static UserSecurityManager manager(long leaseMillis)
  {
    System.setProperty("iss.lease.time", Long.toString(leaseMillis));
    try
    {
      return new UserSecurityManager(new SecureRandom(), 16);
    }
    finally
    {
      System.clearProperty("iss.lease.time");
    }
  }

  @After
  public void unbind()
  {
    UserSecurityManager.currentTokenEntry.set(null);
  }

  @Test
  public void leaseBindsItsUserUntilItIsIdleTooLong() throws Exception
  {
    UserSecurityManager manager = manager(1000);
    User user = new User("admin", "DOMAIN", "S-1-5-1");
    TokenLease lease = manager.nextToken(user);
    assertTrue(manager.isValidToken(lease));
    manager.matchThreadToToken(lease);
    assertSame(user, UserSecurityManager.getUser());
    assertTrue(manager.isTokenIdValid(UserSecurityManager.getTokenId()));
    manager.unmatchThreadToToken();
    assertFalse(UserSecurityManager.isUserOnCurrentThread());

    Thread.sleep(500);
    manager.renewLease(lease);
    Thread.sleep(500);
    assertTrue("renewed lease expired", manager.isValidToken(lease));

    Thread.sleep(1200);
    try
    {
      manager.matchThreadToToken(lease);
      fail("expired lease bound");
    }
    catch (LeaseExpiredException expected)
    {
    }
    assertFalse(UserSecurityManager.isUserOnCurrentThread());
    assertFalse(manager.isValidToken(lease));
    try
    {
      lease.renewLease();
      fail("expired lease renewed");
    }
    catch (LeaseExpiredException expected)
    {
    }
  }

  @Test
  public void unknownLeaseIsInvalidAndExpiredByRenewal() throws Exception
  {
    UserSecurityManager manager = manager(60000);
    TokenLease stranger = new TokenLease(new SecurityToken(new byte[] {1, 2, 3}), 60000);
    assertFalse(manager.isValidToken(stranger));
    manager.renewLease(stranger);
    assertTrue(stranger.isExpired());
  }
}
