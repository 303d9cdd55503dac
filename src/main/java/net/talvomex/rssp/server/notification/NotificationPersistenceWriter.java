package net.talvomex.rssp.server.notification;

import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;

import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.entity.SiteNotification;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;

/**
 * Writes a Collection of Notifications to one persistence file as specified.
 * 
 */
public class NotificationPersistenceWriter
{
	private final String DELIMETER = "~!";

	private Namespace namespace;
	private static Logger logger = Logger.getLogger(NotificationPersistenceWriter.class);

	/**
	 * Writes the given notifications to the given object using this.
	 * 
	 * @param notifications A Collection of SiteNotification to persist
	 * @param toWrite The output object. This method allows File, OutputStream, String, and byte[] to be written to, where String
	 * is a File Name.
	 * 
	 * @throws PersistenceViewTranslationException When there is trouble writing the given data
	 */
	public void write(Collection<? extends SiteNotification> notifications, Object toWrite)
			throws PersistenceViewTranslationException
	{
		// The namespace must be set before elements are created, because createElement reads this
		// field.
		setupNamespace();
		Document doc = buildDocument(notifications);

		try
		{
			// An XMLOutputter target writes to standard output, not to the outputter itself. An
			// unrecognised target type is silently ignored.
			if (toWrite instanceof XMLOutputter)
				((XMLOutputter) toWrite).output(doc, System.out);
			else if (toWrite instanceof String)
				writeDocumentToOutputStream(doc, new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
						(String) toWrite), "UTF-8")));
			else if (toWrite instanceof File)
				writeDocumentToOutputStream(doc, new BufferedWriter(new OutputStreamWriter(new FileOutputStream((File) toWrite),
						"UTF-8")));
			else if (toWrite instanceof byte[])
				writeDocumentToByteArray(doc, (byte[]) toWrite);
			else if (toWrite instanceof OutputStream)
				writeDocumentToOutputStream(doc, new BufferedWriter(new OutputStreamWriter((OutputStream) toWrite, "UTF-8")));

		} catch (IOException exc)
		{
			throw new PersistenceViewTranslationException(exc);
		}
	}

	/**
	 * Outputs the given XML Document as a byte array into the given byte buffer.
	 * 
	 * @param doc XML Document with NotificationResponse data to write
	 * @param byteBuf Byte array to write data to
	 * 
	 * @throws IOException Unable to write the given data for some reason
	 */
	private void writeDocumentToByteArray(Document doc, byte[] byteBuf) throws IOException
	{
		// The whole document is rendered to chars first, then encoded with the platform default
		// charset rather than UTF-8.
		CharArrayWriter writer = new CharArrayWriter();
		writeDocumentToOutputStream(doc, writer);

		// Only as many bytes as fit into byteBuf are copied; the rest of byteBuf is left untouched
		byte[] writtenBytes = writer.toString().getBytes();
		// A byte array cannot grow, so output longer than the buffer is cut off without any error.
		for (int i = 0; i < writtenBytes.length && i < byteBuf.length; i++)
		{
			byteBuf[i] = writtenBytes[i];
		}
	}

	/**
	 * Finishes writing doc to the given Writer and closes it
	 * 
	 * @param doc XML Document to write
	 * @param writer Writer to write doc to
	 * 
	 * @throws IOException Unable to write this data for some reason
	 */
	private void writeDocumentToOutputStream(Document doc, Writer writer) throws IOException
	{
		XmlUtil.output(doc, writer);
		// Closing here means caller-supplied OutputStreams are closed as well.
		writer.close();
	}

	/**
	 * Creates the field namespace
	 */
	private void setupNamespace()
	{
		namespace = Namespace.getNamespace("", "http://www.talvomex.net/cml/SiteProtector/notification");
	}

	/**
	 * Creates an XML Document for notifications.
	 * 
	 * @param notifications SiteNotifications to persist to an XML document
	 * 
	 * @return Completed XML Document for notifications
	 */
	private Document buildDocument(Collection<? extends SiteNotification> notifications)
	{
		Element rootElement = createElement("siteNotifications");

		Document doc = new Document(rootElement);

		Iterator<? extends SiteNotification> iter = notifications.iterator();
		while (iter.hasNext())
		{
			SiteNotification notification = iter.next();
			// Each notification serialises itself; the element name it produces decides which
			// persistor the reader later looks up.
			Element notificationElement = notification.toXML();
			rootElement.addContent(notificationElement);
		}

		return doc;
	}

	/**
	 * Creates a new responceElement
	 * 
	 * @param name Name of the element; spaces are replaced by underscores
	 * 
	 * @return A new Elmement with the namespace pre-set
	 */
	private Element createElement(String name)
	{
		String newName = name.replace(' ', '_');
		Element element = new Element(newName);
		element.setNamespace(namespace);
		return element;
	}

}
