package net.talvomex.rssp.server.notification;

import java.io.IOException;
import java.util.Date;

import net.talvomex.rssp.entity.SiteNotification;
import net.talvomex.rssp.entity.SiteNotificationSeverity;
import net.talvomex.rssp.entity.SiteNotificationType;
import net.talvomex.rssp.utils.EnumUtil;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Reads and writes notifications to and from an XML Element. Each subclass of SiteNotification must have an associated
 * Persistor. A Persistor has a matching name -- AlertStacktraceNotification has AlertStacktraceNotificationPersistor -- and is
 * in the same package as this Persistor.
 * 
 */
public abstract class NotificationPersistor
{

	protected static final String PERSISTOR_CLASSNAME_SUFIX = "Persistor";

	public static final String TYPE_KEY = "type";
	public static final String SEVERITY_KEY = "severity";
	public static final String INIT_TIME_KEY = "initialTime";
	public static final String LAST_TIME_KEY = "lastTime";

	protected static final Namespace namespace = Namespace.getNamespace("",
			"http://www.talvomex.net/cml/SiteProtector/notification");

	private static Logger logger = Logger.getLogger(NotificationPersistor.class);

	protected Element notificationElement;

	/**
	 * Returns Notification namespace
	 * 
	 * @return Notification namespace
	 */
	public static Namespace getNamespace()
	{
		return namespace;
	}

	/**
	 * Returns package name for a Persistor based upon the Notification classname
	 * 
	 * @param classname Classname of the Notification
	 * 
	 * @return package name for a Persistor based upon the Notification classname
	 */
	private static String getPersistorClassName(String classname)
	{
		// For example an element named "Foo" maps to "<this package>.FooPersistor".
		return NotificationPersistor.class.getPackage().getName() + "." + classname + PERSISTOR_CLASSNAME_SUFIX;
	}

	/**
	 * Returns fully constructed Persistor of an appropriate subclass according tothe input SiteNotification
	 * 
	 * @param notification SiteNotification to get a Persistor of the given class for
	 * 
	 * @return fully constructed Persistor of an appropriate subclass according tothe input SiteNotification
	 * 
	 * @throws IllegalArgumentException No appropriate Persistor subclass was found
	 */
	@SuppressWarnings("unchecked")
	public static NotificationPersistor getInstance(Element notification) throws IllegalArgumentException
	{
		if (notification == null)
			throw new IllegalArgumentException("payloadType is null");

		try
		{
			// Loaded by reflection, so a persistor needs a public no-argument constructor and must
			// live in this package.
			Class<NotificationPersistor> persistor = (Class<NotificationPersistor>) Class
					.forName(NotificationPersistor.getPersistorClassName(notification.getName()));

			NotificationPersistor persistorInstance = persistor.newInstance();
			// The element is set after construction; the accessors below fail until setElement has
			// been called.
			persistorInstance.setElement(notification);

			return persistorInstance;

		} catch (ClassCastException e)
		{
			logger.warn("Payload persistor is not of correct type: " + e);
			throw new IllegalArgumentException(e);
		} catch (ClassNotFoundException e)
		{
			logger.warn("Could not find  needed persistor class for class: " + notification.getName());
			throw new IllegalArgumentException("Could not find  needed persistor class for class: " + notification.getName());
		} catch (InstantiationException e)
		{
			logger.warn("Error instantiating persistor class: " + e);
			throw new IllegalArgumentException(e);
		} catch (IllegalAccessException e)
		{
			logger.warn("Error instantiating persistor class: " + e);
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Constructs a Notification from this.
	 * 
	 * @return SiteNotification constructed from this's information
	 * 
	 * @throws IOException Unable to construct Notification for some reason
	 */
	public abstract SiteNotification construct() throws IOException;

	/**
	 * Returns SiteNotificationType of the SiteNotification represented by this.
	 * 
	 * @return SiteNotificationType of the SiteNotification represented by this.
	 */
	public SiteNotificationType getType()
	{
		// A missing or unrecognised attribute falls back to Unclassified instead of failing.
		return EnumUtil.valueOfIgnoreCase(SiteNotificationType.class, notificationElement.getAttributeValue(TYPE_KEY),
				SiteNotificationType.Unclassified);
	}

	/**
	 * Returns SiteNotificationSeverity of the SiteNotification represented by this.
	 * 
	 * @return SiteNotificationSeverity of the SiteNotification represented by this.
	 */
	public SiteNotificationSeverity getSeverity()
	{
		return EnumUtil.valueOfIgnoreCase(SiteNotificationSeverity.class, notificationElement.getAttributeValue(SEVERITY_KEY),
				SiteNotificationSeverity.Unclassified);
	}

	/**
	 * Returns Date of the initial notification of this notification type
	 * 
	 * @return Date of the initial notification of this notification type
	 */
	public Date getInitialTime()
	{
		return getTime(INIT_TIME_KEY);
	}

	/**
	 * Returns Date of the last notification of this notification type
	 * 
	 * @return Date of the last notification of this notification type
	 */
	public Date getLastTime()
	{
		return getTime(LAST_TIME_KEY);
	}

	/**
	 * Returns Date representing time within the given attribute, or Date of now if the it couldn't be read
	 * 
	 * @param attributeName Name of the attribute that contains the time, as a long
	 * 
	 * @return Date representing time within the given attribute, or Date of now if the it couldn't be read
	 */
	private Date getTime(String attributeName)
	{
		String s = notificationElement.getAttributeValue(attributeName);

		// Starts as the current time, so a missing or non-numeric attribute yields "now". A valid
		// value is epoch milliseconds, e.g. "0" gives 1 January 1970 UTC.
		Date time = new Date();
		if (s != null)
		{
			try
			{
				long parsedTime = Long.parseLong(s);
				time.setTime(parsedTime);
			} catch (NumberFormatException caught)
			{
				// ignore and return the current time
			}
		}
		return time;
	}

	/**
	 * Sets the XML Element for this
	 * 
	 * @param element this's new XML Element
	 */
	public void setElement(Element element)
	{
		notificationElement = element;
	}

}
