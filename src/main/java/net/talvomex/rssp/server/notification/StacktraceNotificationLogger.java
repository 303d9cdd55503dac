package net.talvomex.rssp.server.notification;

import java.util.Date;
import java.util.List;

import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.health.ServerStackTraceNotification;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.SiteNotificationBroker;
import net.talvomex.rssp.server.ServerSideRoleManager;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

/**
 * Custom Appender for Log4j. Each ERROR event, together with its Throwable if it has one, is encapsulated within a
 * Notification and sent through the SiteNotificationBroker.
 */
public class StacktraceNotificationLogger extends AppenderSkeleton
{
	protected SensorInfo spCore = null;
	protected SiteNotificationBroker broker = null;

	/**
	 * Constructor
	 * 
	 * @param commandBroker CommandBroker to use to the Notification sensor
	 * @param notificationBroker SiteNotificationBroker to use to send notifications
	 */
	public StacktraceNotificationLogger(CommandBroker commandBroker, SiteNotificationBroker notificationBroker)
	{
		init(commandBroker, notificationBroker);
	}

	/**
	 * Checks within the LoggingEvent to find a stacktrace, then adds the stacktrace to a Notification and sends it out over the
	 * message bus
	 */
	@Override
	protected void append(LoggingEvent loggingEvent)
	{

		// Only consider ERROR events
		if (loggingEvent.getLevel().equals(Level.ERROR))
		{
			// Null when init failed; ERROR events are then dropped without notice.
			if (broker != null)
			{

				Object message = loggingEvent.getMessage();

				try
				{
					broker.sendOnly(new ServerStackTraceNotification(message, getThrowable(loggingEvent), spCore, new Date()));

				} catch (ServiceException e)
				{
					// Printed to stderr rather than logged, since logging an error from inside
					// this appender would re-enter it.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the Throwable, if any, within input LoggingEvent. If the event has no Throwable, returns null.
	 * 
	 * @param loggingEvent LoggingEvent to check for a stacktrace
	 * 
	 * @return Throwable, if any, within input LoggingEvent. If the event has no Throwable, returns null.
	 */
	protected Throwable getThrowable(LoggingEvent loggingEvent)
	{
		Throwable throwable = null;
		ThrowableInformation throwableInfo = loggingEvent.getThrowableInformation();
		if (throwableInfo != null)
		{
			throwable = throwableInfo.getThrowable();
		}
		return throwable;
	}

	/**
	 * Nothing to do for close in this appender
	 */
	public void close()
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.log4j.Appender#requiresLayout()
	 */
	public boolean requiresLayout()
	{
		return false;
	}

	protected void init(CommandBroker commandBroker, SiteNotificationBroker notificationBroker)
	{
		// Exactly one SPCore component is required; zero or several leave the broker null and
		// disable this appender.
		Sensor spCoreSensor = ServerSideRoleManager.getInstance().getSensor("SPCore");

		try
		{
			List coreList = commandBroker.getSensorInfoListByRole(spCoreSensor.getId());
			if (coreList.size() != 1)
			{
				throw new ServiceException("getSensorInfoListByRole() did not return the expected spCore component");
			}
			spCore = (SensorInfo) coreList.get(0);
			broker = notificationBroker;

		} catch (ServiceException e)
		{
			e.printStackTrace();
		}
	}

}
