/*
 * Connects the server's lifecycle to a Windows service host through two native methods. The class
 * holds static flags for service mode and shutdown. When running as a service, serverRunning
 * blocks the calling thread on the singleton's monitor until statusHandler receives a stop or
 * shutdown code and calls notifyAll. When not running as a service, it blocks on standard input or
 * sleeps forever instead. Logging to the service host happens only in service mode.
 */
package net.talvomex.rssp.server;

import java.io.IOException;

import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

/**
 * The ServiceModule is the interface of the Java server to the Microsoft
 * Windows Services architecture.
 *
 */
public class ServiceModule
{
	/**
	 * Only STOP and SHUTDOWN change state in statusHandler. The other codes are accepted and
	 * ignored.
	 */
	private static final int JAVA_SERVICE_STOP     = 1;
	private static final int JAVA_SERVICE_PAUSE	   = 2;
	private static final int JAVA_SERVICE_CONTINUE = 3;
	private static final int JAVA_SERVICE_SHUTDOWN = 4;
	private static final int JAVA_SERVICE_LOGOFF   = 5;

	public static final int LOGLVL_ERROR = 0;
	public static final int LOGLVL_WARN  = 1;
	public static final int LOGLVL_INFO  = 2;


	/**
	 * Created during class initialization, before the static block, whose flag values the
	 * constructor does not depend on.
	 */
	private static final ServiceModule serviceModule = new ServiceModule();
	/**
	 * Set only by setRunningAsService. Until then every service-only branch is skipped.
	 */
	private static boolean runningAsService;
	/**
	 * Guarded by the serviceModule monitor, both where it is written and where it is read.
	 */
	private static boolean shutdownSignaled;
	private       Logger   logCategory;


	static
	{
		runningAsService = false;
		shutdownSignaled = false;
	}

	private ServiceModule()
	{
		logCategory = null;

		logCategory = Logger.getLogger(ServiceModule.class.getName());
	}

	public static ServiceModule getInstance()
	{ return serviceModule; }

	/**
	 * In console mode messages are dropped. In service mode an unrecognised level is sent as an
	 * error, so level 7 is reported as LOGLVL_ERROR (0).
	 */
	public void reportLogMessage(String msg, int level)
	{
		if (runningAsService)
		{
			switch (level)
			{	case LOGLVL_ERROR:
				case LOGLVL_WARN:
				case LOGLVL_INFO:
					break;
				default:
					level = LOGLVL_ERROR;
			}

			logNT(msg, level);
		}
	}

	public void reportFailureMessage(String msg)
	{ reportLogMessage(msg, LOGLVL_ERROR); }

	/**
	 * Blocks the caller until the server should end. In console mode that means forever when
	 * no.standard.input is "true", and otherwise until one byte arrives on System.in.
	 */
	public void serverRunning()
	{
		if (!runningAsService)
		{
			try
			{
				String noStandardInput = System.getProperty("no.standard.input");
				if ( (noStandardInput != null) && (noStandardInput.equals("true")) ) {
					while (true) {
						try {
							Thread.sleep(60000); // sleep for 1 minute
						} catch (InterruptedException ie) {
						}
					}
				} else {
					System.out.println(new LocalizedMessage("ServiceModule.EnterToEnd").toString());
					System.in.read();
				}
			}
			catch(IOException ioe)
			{
				Object args[] = { ioe.toString() };
				LocalizedMessage msg =
					new LocalizedMessage("ServiceModule.IOUnbindFailure",args);

				logCategory.error(msg);
				logCategory.debug(new LocalizedMessage("Common.StackTrace"),ioe);
			}
		}
		else
		{
			try
			{
				// Checking shutdownSignaled under the same lock that statusHandler uses means a
				// stop that arrives before this point keeps the thread from waiting.
				synchronized(serviceModule)
				{	if (!shutdownSignaled)
					{	setStarted();
						serviceModule.wait();
					}
				}
			}
			catch(InterruptedException ie)
			{
				Object args[] = { ie.toString() };
				LocalizedMessage msg =
					new LocalizedMessage("ServiceModule.InterruptedException",args);

				logCategory.error(msg);
				logNT(msg.toString(),LOGLVL_ERROR);
				logCategory.debug(new LocalizedMessage("Common.StackTrace"),ie);
			}
		}
	}

	/**
	 * Ignored in service mode, where the service host, not System.exit, ends the process.
	 */
	public void exit(int status)
	{
		if (!runningAsService)
			System.exit(status);
	}

	public boolean isRunningAsService()
	{ return runningAsService; }

	/**
	 * Has user initiated shutdown of M-SP DataManager.
	 * @return true if initiated Stop or Shutdown of DataManager service
	 */
	public boolean wasShutownSignaled()
	{
		boolean was = false;
		synchronized(serviceModule)
		{ was = shutdownSignaled; }	
		return was;
	}

	private static void setRunningAsService()
	{
		LocalizedMessage msg =
			new LocalizedMessage("ServiceModule.SetAsService");
		System.out.println(msg.toString());
		runningAsService = true;
	}

	private static void setExecutableFileName(String name)
	{
		Object args[] = { name };
		LocalizedMessage msg =
			new LocalizedMessage("ServiceModule.ServiceExe",args);
		System.out.println(msg.toString());
		// System.load requires an absolute path to a native library. That library supplies logNT
		// and setStarted.
		System.load(name);
	}

	private void statusHandler(int opCode)
	{
		switch (opCode)
		{
			case JAVA_SERVICE_STOP:
			case JAVA_SERVICE_SHUTDOWN:
				// Setting the flag and notifying under the monitor wakes the thread waiting in
				// serverRunning.
				synchronized(serviceModule)
				{
					shutdownSignaled = true;
					serviceModule.notifyAll();
				}
				break;

			default:
				break;
		}
	}

	private native void logNT(String msg, int level);
	private native void setStarted();
}
