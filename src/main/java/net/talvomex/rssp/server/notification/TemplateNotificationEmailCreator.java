package net.talvomex.rssp.server.notification;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Properties;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.entity.SiteNotification;
import net.talvomex.rssp.server.ServerUtils;

import org.apache.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Currently, there are two methods by which this generates an email from an input Notification. The preferred method is
 * through the use of Velocity Templates. If there is some problem with the template, then the it uses a static method to build
 * up the email.
 * 
 */
public class TemplateNotificationEmailCreator implements NotificationEmailCreator
{

	/**
	 * Suffix added to classname so we can determine how to instantiate right class
	 */
	protected static final String CREATOR_CLASSNAME_SUFIX = "EmailCreator";

	private static VelocityEngine engine;

	private static Logger logger = Logger.getLogger(TemplateNotificationEmailCreator.class);

	private String siteName;

	private SiteNotification notification;

	/**
	 * Returns the name of the site as set through configuration.
	 * 
	 * @return the name of the site as set through configuration.
	 */
	public String getSiteName()
	{
		return siteName;
	}

	/**
	 * Constructor figures out the sitename
	 * 
	 * @param notification The SiteNotification to be created by this EmailCreator
	 */
	public TemplateNotificationEmailCreator(SiteNotification notification)
	{

		try
		{
			siteName = ServerUtils.getConfigurationProperty("ssl.hostname");
		} catch (ConfigBundleException e)
		{
			siteName = "localhost";
		}
		this.notification = notification;

		logger.debug("set sitename to: " + siteName);
	}

	/**
	 * Returns VelocityEngine to generate content with
	 * 
	 * @return VelocityEngine to generate content with
	 */
	public static synchronized VelocityEngine getEngine()
	{
		// The engine is built once and shared by every creator. If init fails, the engine is still
		// cached and returned, and later template loads fail and fall back to static content.
		if (engine == null)
		{
			engine = new VelocityEngine();
			Properties p = setupProperties();
			try
			{

				engine.init(p);
			} catch (Exception e)
			{
				logger.error("Could not create velocity engine: ", e);
			}
		}

		return engine;
	}

	/**
	 * Returns package name for a Creator based upon the Notification classname
	 * 
	 * @param classname Classname of the Notification
	 * 
	 * @return package name for a Creator based upon the Notification classname
	 */
	private static String getCreatorClassName(String classname)
	{
		return TemplateNotificationEmailCreator.class.getPackage().getName() + "." + classname + CREATOR_CLASSNAME_SUFIX;
	}

	/**
	 * Returns fully constructed NotificationEmailCreator of an appropriate subclass according tothe input SiteNotification
	 * 
	 * @param notification SiteNotification to get a NotificationEmailCreator of the given class for
	 * 
	 * @return fully constructed NotificationEmailCreator of an appropriate subclass according tothe input SiteNotification
	 * 
	 * @throws IllegalArgumentException No appropriate NotificationEmailCreator subclass was found
	 */
	@SuppressWarnings("unchecked")
	public static TemplateNotificationEmailCreator getInstance(SiteNotification notification) throws IllegalArgumentException
	{
		if (notification == null)
			throw new IllegalArgumentException("Class is null");

		try
		{
			Class<TemplateNotificationEmailCreator> creator = (Class<TemplateNotificationEmailCreator>) Class
					.forName(TemplateNotificationEmailCreator.getCreatorClassName(notification.getClass().getSimpleName()));

			TemplateNotificationEmailCreator creatorInstance = creator.newInstance();
			creatorInstance.setNotification(notification);

			logger.debug("SiteNotification: " + notification + " generated instance: " + creatorInstance);

			return creatorInstance;
		} catch (ClassCastException e)
		{
			logger.warn("Payload persistor is not of correct type: " + e);
			throw new IllegalArgumentException(e);
		} catch (ClassNotFoundException e)
		{
			logger.warn("Could not find  needed persistor class for class: " + notification.getClass().getSimpleName());
			throw new IllegalArgumentException("Could not find  needed persistor class for class: "
					+ notification.getClass().getSimpleName());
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
	 * Returns SiteNotification associated with this
	 * 
	 * @return SiteNotification associated with this
	 */
	public SiteNotification getNotification()
	{
		return notification;
	}

	/**
	 * Sets SiteNotification associated with this
	 * 
	 * @param notification new SiteNotification associated with this
	 */
	public void setNotification(SiteNotification notification)
	{
		this.notification = notification;
	}

	/**
	 * Configures velocity to use class resolves
	 * 
	 * @return Configured properties
	 */
	private static Properties setupProperties()
	{
		Properties p = new Properties();
		// Templates are loaded from the classpath, so the path in getContent is a classpath
		// resource path.
		p.put("resource.loader", "class");
		p.put("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		return p;
	}

	/**
	 * Returns name of the template to use to generate content, based upon the classname of this's notification
	 * 
	 * @return name of the template to use to generate content, based upon classname of this's notification
	 */
	protected String getTemplateName()
	{
		String classname = notification.getClass().getSimpleName();

		return classname + ".vtl";
	}

	/**
	 * Returns generated content from the notification. If there is trouble generating the content from the velocity template,
	 * this method returns the results of createStaticContent().
	 * 
	 * @return generated content from the notification. Returns createStaticContent(); on failure
	 */

	public String getContent()
	{
		String templateName = getTemplateName();

		Template template;
		try
		{
			// Any failure to find or parse the template falls back to plain-text content instead
			// of failing the email.
			template = getEngine().getTemplate("net/talvomex/rssp/server/notification/templates/" + templateName);
		} catch (Exception e)
		{
			logger.error("could not load template: ", e);
			return createStaticContent();
		}

		VelocityContext context = new VelocityContext();
		// The template sees these two names: "notification" and "site".
		context.put("notification", notification);
		context.put("site", siteName);

		StringWriter sw = new StringWriter();

		try
		{
			template.merge(context, sw);
		} catch (org.apache.velocity.exception.VelocityException e) // Velocity 1.7 wraps write errors in it
		{
			logger.error("could not process template: ", e);
			return createStaticContent();
		}

		logger.debug("Generated content: " + sw);

		return sw.toString();
	}

	/**
	 * Returns subject for email. Default implementation returns notification title for the Notification this is created for.
	 * 
	 * @return subject for email
	 */
	public String getSubject()
	{
		return getNotification().getNotificationTitle();
	}

	/**
	 * Creates static content for the notification one by one joining various bits of notification info with a StringBuffer
	 * 
	 * @return static content for the notification one by one joining various bits of notification info with a StringBuffer
	 */
	public String createStaticContent()
	{

		// Used as the fallback whenever the template cannot be loaded or merged.
		SiteNotification notification = getNotification();

		StringBuffer buffer = new StringBuffer();

		buffer.append("Site: ");
		buffer.append(getSiteName());
		buffer.append("\nApplies To Object: ");
		buffer.append(notification.getAppliesToObject());
		buffer.append("\nNotification Description: ");
		buffer.append(notification.getNotificationTitle());
		buffer.append("\nType: ");
		buffer.append(notification.getType());
		buffer.append("\nSeverity: ");
		buffer.append(notification.getSeverity());
		buffer.append("\nInitial Time: ");
		buffer.append(notification.getInitialTime());
		buffer.append("\nLast Time: ");
		buffer.append(notification.getLastTime());

		logger.info("created static content: " + buffer);

		return buffer.toString();
	}
}
