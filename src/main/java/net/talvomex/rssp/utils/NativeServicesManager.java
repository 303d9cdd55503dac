/*
 * Loads a native library whose path comes from a system property and exposes NetBIOS name and
 * domain lookups and help display through it. Each public lookup returns null, and help display
 * does nothing, until initialize has loaded the library and the native side reports itself
 * available. The timed lookup runs the native call on an inner worker thread and counts live
 * workers in a static counter guarded by the class monitor. The caller then waits on its own
 * thread's monitor until the worker notifies it or the op wait runs out.
 */
package net.talvomex.rssp.utils;

public class NativeServicesManager {

	/**
	 * Positions in the array the native lookup returns: the name is at index 0 and the domain at
	 * index 1.
	 */
	public static final int NB_NAME_IDX = 0, NB_DOMAIN_IDX = 1;
	public static final int DEFAULT_OP_WAIT = 3000;	//	Milliseconds to wait for an op.
	public static final int DEFAULT_MAX_THREAD_COUNT = 20; // Max number of op threads to run.
	
	public static NativeServicesManager inst;
	
	public static NativeServicesManager getInstance()
	{
		return inst;
	}

	/**
	 * Static, so it is shared by every instance; it is changed only under the
	 * NativeServicesManager.class monitor, raised before a worker starts and lowered in that
	 * worker's finally block.
	 */
	protected static int threadCount = 0;	//	Current number of op threads
	private boolean servicesAvailable = false;
	private int opWait = DEFAULT_OP_WAIT;
	private int maxCount = DEFAULT_MAX_THREAD_COUNT;
	
	public boolean initialize( int maxThreadCount )
	{
		// The cap is stored before loading, so it applies even when loading fails.
		maxCount = maxThreadCount;
		return initialize();
	}

	/*
	 * Loads the native library named by the "iss.rssp.application" system property.
	 * @return false if there are no services or if loading the library failed */

	public boolean initialize()
	{
String app = System.getProperty( "iss.rssp.application" );
if ( app == null )
	return false;
        try
        {
        	// The property value is passed to System.load, which expects a full path to the
        	// library file.
        	System.load(app);
        }
        catch (Exception ex)
        {
        	return false;
        }

		// Availability is queried only after a successful load, because queryServicesAvailable is
		// itself native.
		servicesAvailable = queryServicesAvailable();
		return servicesAvailable;
	}
	
	public void setOpWait( int waitInMs )
	{
		opWait = waitInMs;
	}

	public int getOpWait()
	{
		return opWait;
	}

	public int getMaxThreadCount()
	{
		return maxCount;
	}
	
	/**
	 * Worker for one timed lookup; the worker writes the result or the exception, and the caller
	 * reads them only after isDone returns true.
	 */
	class OpThread extends Thread
	{
		private Object jobData;
		private Object jobResult;
		private Exception jobException;
		private Thread starter;
		private boolean done = false;
		
		public OpThread( Thread starter )
		{
			this.starter = starter;
		}
		public void setJobData( Object data )
		{
			this.jobData = data;
		}
		public Object getJobResult()
		{
			return jobResult;
		}
		public Exception getJobException()
		{
			return jobException;
		}
		public boolean isDone()
		{
			synchronized (NativeServicesManager.class)
			{
				return done;
			}
		}
		public void run()
		{
			try
			{
				jobResult = getNBInfo( (String)jobData );
			}
			catch (NativeServicesException svcs)
			{
				jobException = svcs;
			}
			finally
			{
				synchronized (NativeServicesManager.class)
				{
					threadCount--;
					done = true;
				}
				// Wakes the caller, which waits on its own Thread object in getNetBIOSInfoTimeOut.
				synchronized (starter)
				{
					starter.notifyAll();
				}
			}
		}
	}
	
	/*
	 * @return True iff the native services reported themselves available */
	public boolean areServicesAvailable()
	{
		return servicesAvailable;
	}
	
	public void displayHelpTopic( String topic )
	{
System.out.println("NativeServicesManager.displayHelpTopic topic = " + topic);
		if ( !servicesAvailable )
		{
			return;
		}
		displayHelpTopic( 0, topic );
	}

	public String[] getNetBIOSInfo( String ipAddress )
		throws NativeServicesException
	{
		if ( !servicesAvailable )
			return null;

		return getNBInfo( ipAddress );
	}
	
	public String[] getNetBIOSInfoTimeOut( String ipAddress )
		throws NativeServicesException
	{
		if ( !servicesAvailable )
			return null;

		String[] out = null;
		OpThread op = new OpThread( Thread.currentThread() );
		if ( op == null )
			return null;
		op.setJobData( ipAddress );
			
		synchronized (NativeServicesManager.class)
		{
			// With the default cap of 20, a 21st concurrent lookup returns null at once and starts
			// no thread.
			if ( threadCount >= maxCount )
				return null;
			threadCount++;
		}
		op.start();
		try
		{
			Thread t = Thread.currentThread();
			synchronized (t)
			{
				// Returns after opWait ms (3000 by default) or on the worker's notify; if the
				// worker finishes before this wait begins, the isDone check below still sees the
				// result.
				t.wait(opWait);
			}
		}
		catch (InterruptedException ie)
		{
		}
		// If the worker is not done, null is returned; the worker keeps running and lowers the
		// count when it finishes.
		if ( op.isDone() )
		{
			out = (String[])op.getJobResult();
			// The worker's exception is rethrown only when no result was produced.
			if ( out == null )
				if ( op.getJobException() != null )
				throw (NativeServicesException)op.getJobException();
				
			System.out.println( "Got: " + out[ NativeServicesManager.NB_NAME_IDX ] + "   " +
							out[ NativeServicesManager.NB_DOMAIN_IDX ]);
		}
		return out;
	}

	/*
	 * Native methods implemented in the library loaded by initialize() */
	private native boolean queryServicesAvailable();
	private native void displayHelpTopic( int topicID, String topic );
    private native String[] getNBInfo( String ipAddress )
    	throws NativeServicesException;

}
