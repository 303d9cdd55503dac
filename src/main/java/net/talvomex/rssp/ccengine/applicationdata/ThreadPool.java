package net.talvomex.rssp.ccengine.applicationdata;

import java.util.Enumeration;
import java.util.Hashtable;

/**
	This engine is a wrapper that creates threads with appropriate
	names.
	The destruction of the thread must be handled by the object
	that created the thread, or by calling the method
	removeThread(String strName)

 */


public class ThreadPool {

    private static ThreadPool thePool = new ThreadPool();

	/**
	 * Static map keyed by thread name. Reusing a name replaces the earlier entry without touching
	 * that thread.
	 */
	private static Hashtable threadList = new Hashtable();

    private ThreadPool() {
    }

    public static ThreadPool getInstance() {
         return thePool;
    }

    /**
     * The thread is registered but not started. The caller starts it.
     */
    public Thread getNewThread(Runnable runnable, String strName) {
		CCEngine.debug("Creating new thread with name :" + strName);
		Thread thread = new Thread(runnable, strName);
		threadList.put(strName, thread);

		return(thread);
    }

	public static void cleanup()
	{
		for (Enumeration e =getInstance().threadList.keys(); e.hasMoreElements();)
		{
			String strKey = (String)e.nextElement();
			CCEngine.debug("Thread - " + strKey + " clean up" );
			try
			{
				Thread thread = (Thread)getInstance().threadList.get(strKey);
				// Waits at most 1 ms and does not stop the thread. Entries stay in the map after
				// cleanup.
				thread.join (1);
				thread = null;
			}
			catch (InterruptedException ie)
			{
			}
		}
	}

	public static void removeThread(String strName)
	{

		Thread thread = (Thread)threadList.get(strName);
		if(thread != null)
		{
			CCEngine.debug("Destroying thread with name:" + strName);
			threadList.remove(strName);
			try
			{
				// Removing the entry does not stop the thread. The join waits at most 1 ms.
				thread.join (1);
			}
			catch (InterruptedException ie)
			{
			}

			thread = null;
		}
	}

}
