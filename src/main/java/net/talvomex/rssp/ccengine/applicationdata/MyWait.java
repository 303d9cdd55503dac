/*
 * Wraps wait and notify on this instance. Each method takes the lock itself, so callers share one
 * monitor without needing their own synchronized blocks.
 */
package net.talvomex.rssp.ccengine.applicationdata;

public class MyWait
{

	public MyWait()
	{
	}
	public synchronized void DoWait(long timeout) throws InterruptedException
	{
		wait(timeout);
	}
	public synchronized void DoWait() throws InterruptedException
	{
		wait();
	}

	public synchronized void DoNotify()
	{
		notify();
	}
	public synchronized void DoNotifyAll()
	{
		notifyAll();

	}
}
