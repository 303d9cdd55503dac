/*
 * Declares one hook for handing a Runnable off to run in the background.
 */
package net.talvomex.rssp.security.client;

public interface BackgroundThreading
{
  public void runInBackground(Runnable runnable);
}
