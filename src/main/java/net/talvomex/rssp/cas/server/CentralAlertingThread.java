package net.talvomex.rssp.cas.server;

import org.apache.log4j.Logger;

/**
 * Base of the central alerting service threads: runs callbackOnInterval about every interval
 * milliseconds until shutdown() is called.
 */
public abstract class CentralAlertingThread implements Runnable
{
	/** Pause after a callback failed, so that a failing callback does not spin. */
	private static final long FAILURE_PAUSE_MILLIS = 30 * 1000;

	protected transient Logger logger = Logger.getLogger("net.talvomex.rssp.cas");

	/** Set by shutdown(); the callbacks check it too. */
	protected volatile boolean stopThread = false;

	private final String threadName;
	private final long interval;
	private Thread thread = null;

	protected CentralAlertingThread(String threadName, long interval)
	{
		this.threadName = threadName;
		this.interval = interval;
	}

	/**
	 * Starts the thread, unless it runs already.
	 */
	public synchronized void start()
	{
		if (thread != null && thread.isAlive())
			return;
		stopThread = false;
		thread = new Thread(this, threadName);
		thread.setDaemon(true);
		thread.start();
		logger.debug("Thread " + threadName + " is started.");
	}

	/**
	 * Asks the thread to stop and waits for it (not when called from the thread itself).
	 */
	public void shutdown()
	{
		stopThread = true;
		Thread running = thread;
		if (running != null && running.isAlive() && running != Thread.currentThread())
		{
			running.interrupt();
			try
			{
				running.join(interval + 10000);
			}
			catch (InterruptedException e)
			{
				logger.error(e);
			}
		}
	}

	public void run()
	{
		long nextTickTime = System.currentTimeMillis();
		while (!stopThread)
		{
			try
			{
				callbackOnInterval();
				// missed ticks are not caught up
				nextTickTime = Math.max(nextTickTime + interval, System.currentTimeMillis());
				long timeToSleep = nextTickTime - System.currentTimeMillis();
				if (timeToSleep > 0 && !stopThread)
					Thread.sleep(timeToSleep);
			}
			catch (InterruptedException e)
			{
				// woken by shutdown(), or early: the loop decides
			}
			catch (Exception e)
			{
				logger.error("Exception in thread " + threadName, e);
				try
				{
					Thread.sleep(FAILURE_PAUSE_MILLIS);
				}
				catch (InterruptedException ie)
				{
					// shutdown() or early wake
				}
			}
		}
	}

	/**
	 * The work of one interval.
	 */
	protected abstract void callbackOnInterval();
}
