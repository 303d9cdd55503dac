package net.talvomex.rssp.ccengine.applicationdata;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * This class implements a heartbeat monitor for a thread. The 
 * alive() call simply checks that the app has identified it as "alive" 
 * at some point during the last n milliseconds where n is given via the 
 * constructor.  Threads must call heartbeat() periodically to report their
 * status.  Ok, this is a really simplistic and NOT FULLY BULLETPROOF.
 */
public class WatchDog extends Observable
{
	private long heartbeat;  // Time code of last heartbeat;
	private long interval;  // n ms representing a hung thread.
	private Thread thread;
	
	/**
	 * Guards heartbeat so a reader in alive() sees the latest timestamp from the reporting thread.
	 */
	private Object lock = new Object();
	

	public WatchDog(Thread thread, long interval, ThreadWatcher tw)
	{
		this(thread, interval);
		addWatcher(tw);
	}
	
	/**
	 * thread must be non-null: heartbeat and checkStatus read its name.
	 */
	public WatchDog(Thread thread, long interval)
	{
		this.interval = interval;
		this.thread = thread;
		reset();
	}
	
	/**
	 * Reset the watchdog.  After a reset, the watchdog assumes
	 * that the thread it is monitoring is alive and has not changed
	 * state.
	 */
	public void reset()
	{
		heartbeat();  // prevent instant failure
		clearChanged();
	}

	/**
	 * Indicates that the thread is alive and well.
	 */
	public void heartbeat()
	{
		synchronized(lock)
		{
			heartbeat = System.currentTimeMillis();
			CCEngine.debug("Heartbeat called for thread " + getThread().getName());
		}
	}
	
	/**
	 * Gives the status of the thread.  A thread is alive if it has
	 * called heartbeat() at some point in the last n mills where n is
	 * the interval given in the constructor.
	 */
	public boolean alive()
	{
		boolean result = true;
		synchronized(lock)
		{
			// Example: interval 2000 ms and last heartbeat 2500 ms ago means not alive; exactly
			// 2000 ms ago still counts as alive.
			if (System.currentTimeMillis() - heartbeat > interval) result = false;
		}
		return result;
	}
	
	public boolean checkStatus()
	{
		boolean status = alive();
		CCEngine.debug("Thread " + getThread().getName() + " is " + (status? "alive" : getThread().getState().toString()));
		// hasChanged stays set after notifying, so observers fire only once per failure until
		// reset() clears it.
		if (! status && ! hasChanged())
		{
			setChanged();
			notifyObservers(new Long(heartbeat));
		}
		return status;			
	}

	public Thread getThread()
	{
		return thread;
	}

	// watchdog used by main to test the class
	static private WatchDog testThreadWatchdog;

	
	class TW implements Observer
	{
		 ThreadWatcher tw;
		 
		 TW(ThreadWatcher tw)
		 {
		 	this.tw = tw;
		 }
		 
		public void update(Observable o, Object arg)
		{
			// Casting arg to Long depends on checkStatus passing the heartbeat time as the
			// argument.
			if (o != null && arg != null)
			{
				WatchDog w = (WatchDog) o;
				Thread t = w.getThread();
				long lastHeartbeat = ((Long) arg).longValue();
				String error = "Thread \"" + t.getName() + "\" has not reported any activity since " +
				new Date(lastHeartbeat) + ". it might be stuck.";
				tw.onThreadError(t, lastHeartbeat, error);
			}
		}
	}	
	
	
	public void addWatcher(ThreadWatcher tw)
	{
		addObserver(new TW(tw));
	}
	
	/**
	 * Manual test: the worker beats for its first 10 of 100 one-second steps, so with a 2000 ms
	 * interval it is reported dead about 2 seconds after the last beat.
	 */
	public static void main(String args[])
	{
		// app queue to test watchdog	
		if (args.length != 0)
		{
		}
		long DEFAULT_TEST_THREAD_WATCHDOG_INTERVAL = 2000;// ms
		Thread testThread = ThreadPool.getInstance().getNewThread(
			new Runnable()
			{
	 		    public void run()
	 		    {
 					for(int j = 0; j < 100; j++)
 					{
	 		    		//  Thread must post heartbeat message to the watchdog.  Usually every n*pollInterval
	 		    		if (j < 10) testThreadWatchdog.heartbeat();
	 		    		sleep(1000);
	 		    	}
	 		    }
			}, "WatchdogTestThread");
		// Created after the thread object but before start(), so the run loop never sees a null
		// watchdog.
		testThreadWatchdog=new WatchDog(testThread, DEFAULT_TEST_THREAD_WATCHDOG_INTERVAL, new MyThreadWatcher());
		testThread.start();
		for (int i = 1; i < 1000; i++)
		{
			sleep(1000);
			boolean alive = testThreadWatchdog.alive();
			System.out.println("Test thread is " + (alive ? "alive" : "dead"));
			testThreadWatchdog.checkStatus();
		}
	}
	
	private static class MyThreadWatcher implements ThreadWatcher
	{
		
	 public void onThreadError(Thread thread, long lastHeartbeat, String error)
	 {
	 	// The static flag limits the stack dump to the first error for the whole process.
	 	if (!once)
	 	{
	 		once = true;
	 		System.out.println(error);
	 		dumpThreadStackTrace(thread);
	 	}
	 }
	 
	}
	
	private static boolean once = false;
	

	private static void dumpThreadStackTrace(Thread thread)
	{
		if(thread != null)
		{
			StringBuffer sbTrace = new StringBuffer();
			sbTrace.append("Thread name:"+thread.getName()+"\n");
			sbTrace.append("State:"+thread.getState().toString()+"\n");
			StackTraceElement[] trace = thread.getStackTrace();
			for(int i=0; i<trace.length; i++)
			{
				sbTrace.append(trace[i].toString());			
				sbTrace.append("\n");
			}
			System.out.print(sbTrace.toString());
		}	
	}
	/**
	 * Interruption is swallowed, so the sleep may end early and the interrupt status is lost.
	 */
	private static void sleep(int time)
	{
		try
		{
		Thread.sleep(time);
		} catch (InterruptedException e){}
	}
}
