/*
 * Runs the engine either from a console or as a native service, through one shared instance.
 * serverRunning holds the calling thread. On a console it waits for Enter, stops the engine and
 * exits the JVM. As a service it reports start through a native call, then waits on the instance
 * until statusHandler receives a stop or shutdown code and wakes it. setRunningAsService must be
 * called first for service mode to apply. The library loaded by setExecutableFileName supplies the
 * native logging and start methods.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.io.IOException;

import net.talvomex.util.BundleMessage;

import org.apache.log4j.Logger;

public class CCEngineService
{	
	private static final int JAVA_SERVICE_STOP = 1;
	private static final int JAVA_SERVICE_PAUSE = 2;
	private static final int JAVA_SERVICE_CONTINUE = 3;
	private static final int JAVA_SERVICE_SHUTDOWN = 4;
	private static final int JAVA_SERVICE_LOGOFF = 5;
	
	public static final int LOGLVL_ERROR = 0; 
	public static final int LOGLVL_WARN = 1;  
	public static final int LOGLVL_INFO = 2;  
	
	private static CCEngineService engineService = null;
	private static boolean runningAsService = false;
    private static String exeName = null;
    private static boolean shutdownSignaled = false;
    
    private Logger logCategory = null;
	
	private CCEngineService()
	{
		logCategory = Logger.getLogger(CCEngineService.class.getName());
	}
	
	public static synchronized CCEngineService getInstance()
	{
		if ( engineService == null )
		{
			engineService = new CCEngineService();
		}
		
		return engineService;
	}
	
	public void reportLogMessage(final String msg, int level)
	{
		if ( runningAsService )
		{
			// An unknown level falls through to LOGLVL_ERROR, so a level of 7 is logged as an
			// error; when not running as a service, messages are dropped entirely.
			switch ( level )
			{
			default :
				level = LOGLVL_ERROR;
			case LOGLVL_ERROR:
			case LOGLVL_WARN:
			case LOGLVL_INFO:
				break;
			}
			logNT(msg,level);
		}
	}
	
	public void reportFailureMessage(final String msg)
	{
		reportLogMessage(msg, LOGLVL_ERROR);
	}
	
	public void serverRunning()
	{
		if ( runningAsService == false)
		{
			// not running as a service then will block trying to read from stdin	
			System.out.println(CCEngine.getResourceBundle().getString("CCEngine.PressEnterToExit"));
			
			try
			{
				System.in.read();
				CCEngine.stopEngine();
			}
			catch (IOException ioe)
			{
				// do nothing
			}
			finally
			{
				// The JVM exits whether or not the read or the engine stop succeeded.
				System.exit(0);
			}
		}
		else // run as service then need to keep waiting (but use native method to indicate server is started)
		{
			try
			{
				// setStarted and wait run under the same monitor that statusHandler takes, so a
				// stop request cannot notify before this thread is waiting.
				synchronized( engineService )
				{
					setStarted();	// native call to notify that the server is started
					engineService.wait();
					CCEngine.info(CCEngine.getResourceBundle().getString("CCEngine.CCEngineServiceIsStopping"));
					CCEngine.stopEngine();
				}
			}
			catch ( InterruptedException ie )
			{
				Object[] args = { ie.toString() };
				BundleMessage msg = new BundleMessage("net.talvomex.rssp.ccengine.i18n.ccengine", "CCEngineService.InterruptedException", args);
				logCategory.error(msg);
				logNT( msg.toString() , LOGLVL_ERROR);
			}
		}
	}
	
	public void exit(int status)
	{
		// As a service the process stays up and the status code is ignored.
		if ( runningAsService == false)
		{
			System.exit(status);
		}
	}
	
	public boolean isRunningAsService()
	{
		return runningAsService;
	}

	public boolean wasShutownSignaled()
	{
		boolean was = false;
		
		synchronized( engineService)
		{
			was = shutdownSignaled;
		}
		
		return was;		
	}
	
	public static void setRunningAsService()
	{
        BundleMessage msg = new BundleMessage("net.talvomex.rssp.ccengine.i18n.ccengine", "CCEngineService.SetAsService");
        System.out.println(msg.toString());
		runningAsService = true;	
	}
	    
    private static void setExecutableFileName(String name)
    {
        Object[] args = { name };
        BundleMessage msg = new BundleMessage("net.talvomex.rssp.ccengine.i18n.ccengine", "CCEngineService.ServiceExe", args);
        System.out.println(msg.toString());

        System.load(name);
    }

    private void statusHandler (int opCode)
    {
    	switch(opCode)
    	{
    	case JAVA_SERVICE_STOP:
    	case JAVA_SERVICE_SHUTDOWN:
    		// Setting the flag and notifying under the monitor lets wasShutownSignaled read it
    		// consistently and wakes serverRunning; other codes, such as pause or continue, are
    		// ignored.
    		synchronized(engineService)
    	    {
    			shutdownSignaled = true;
    			engineService.notifyAll();
    	    }
    		break;
    	}
    }
    
    private native void logNT(String message, int level);
    private native void setStarted();

}
