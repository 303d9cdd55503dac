package net.talvomex.rssp.server.notification;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.entity.SiteNotification;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Reads XML file to generate Notification objects. This is constructed to eventually allow a single Reader to construct
 * several types of Notifications.
 */
public class NotificationPersistenceReader
{
	private static String currentSchemaVersion = "1.0.0";
	private static Logger logger = Logger.getLogger(NotificationPersistenceReader.class);

	/**
	 * Reads input, which could be a File Name (String), File (File), byte array (byte[]), or a stream (InputStream).
	 * Returns Collection of SiteNotification representing all notifications rebuilt within the input Persistence Data.
	 * 
	 * @param input The input object to be read - see list in method description
	 * 
	 * @return Collection of SiteNotification representing all notifications rebuilt within the input Persistence Data.
	 * 
	 * @throws PersistenceViewTranslationException Unable to read the supplied data for some reason
	 */
	public Collection<? extends SiteNotification> read(Object input) throws PersistenceViewTranslationException
	{
		try
		{
			// Dispatch is by runtime type. A String is treated as a file name, not as XML text.
			// Every source is decoded as UTF-8.
			if (input instanceof File)
			{
				return read(new BufferedReader(new InputStreamReader(new FileInputStream((File) input), "UTF-8")));
			}
			else if (input instanceof String)
			{
				return read(new BufferedReader(new InputStreamReader(new FileInputStream((String) input), "UTF-8")));
			}
			else if (input instanceof InputStream)
			{
				return read(new BufferedReader(new InputStreamReader((InputStream) input, "UTF-8")));
			}
			else if (input instanceof byte[])
			{
				return read(new BufferedReader(new InputStreamReader(new ByteArrayInputStream((byte[]) input), "UTF-8")));
			}
			else
			{
				// Any other type, including null, is rejected here and is not wrapped in the
				// translation exception.
				throw new IllegalArgumentException("read() allows only File, String, InputStream, or byte[] input");
			}

		} catch (FileNotFoundException exc)
		{
			throw new PersistenceViewTranslationException(exc);
		} catch (UnsupportedEncodingException e)
		{
			throw new PersistenceViewTranslationException(e);
		}
	}

	/**
	 * Reads input Reader. Returns Collection of SiteNotification representing all notifications rebuilt within the input
	 * Persistence Data.
	 * 
	 * @param in The input object to be read
	 * 
	 * @return Collection of SiteNotification representing all notifications rebuilt within the input Persistence Data.
	 * 
	 * @throws PersistenceViewTranslationException Unable to read the supplied data for some reason
	 */
	private Collection<SiteNotification> read(Reader in) throws PersistenceViewTranslationException
	{
		// External general and parameter entities and external DTD loading are switched off before
		// any input is parsed.
		SAXBuilder builder = new SAXBuilder();
		// external entities and DTDs are never resolved
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = null;
		try
		{
			doc = builder.build(in);
		} catch (IOException e)
		{
			throw new PersistenceViewTranslationException(e);
		} catch (JDOMException e)
		{
			throw new PersistenceViewTranslationException(e);
		} finally
		{
			try
			{
				// The reader is always closed, even on a parse failure; a failed close also
				// becomes a translation exception.
				in.close();
			} catch (IOException e)
			{
				throw new PersistenceViewTranslationException(e);
			}
		}

		Element rootElement = doc.getRootElement();
		// Each direct child of the root is one notification; its element name selects the
		// persistor class.
		List list = rootElement.getChildren();

		List<SiteNotification> notifications = new ArrayList<SiteNotification>();

		// TODO: pass version to each persistor
		for (int i = 0; i < list.size(); i++)
		{
			Element notificationElement = (Element) list.get(i);
			// An unknown element name throws IllegalArgumentException and aborts the whole read,
			// unlike a construct failure.
			NotificationPersistor persistor = getNotificationPersistor(notificationElement);
			try
			{

				SiteNotification constructedNotification = persistor.construct();
				notifications.add(constructedNotification);

			} catch (IOException e)
			{
				// A notification that cannot be rebuilt is logged and skipped, so the result may
				// hold fewer entries than the file.
				logger.error("Could not reconstruct notification", e);
			}
		}
		return notifications;
	}

	/**
	 * Returns NotificationPersistor for input Element.
	 * 
	 * @param notificationElement Element to make a NotificationPersistor from
	 * 
	 * @return NotificationPersistor for input Element
	 */
	public NotificationPersistor getNotificationPersistor(Element notificationElement)
	{
		return NotificationPersistor.getInstance(notificationElement);
	}

}
