/*
 * Extracts only the description attribute from a persistence view XML document. The public read
 * accepts a File, a path String, an InputStream or a byte array and wraps each in a UTF-8 reader.
 * It then passes that reader to a private parser that disables external entities and closes it.
 */
package net.talvomex.rssp.console.analysis.io;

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

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class XMLPersistenceViewDescReader {

	/**
	 * Bytes are always decoded as UTF-8 here, so the parser receives characters and the document's
	 * own encoding declaration does not change decoding; null and other types fall through to the
	 * IllegalArgumentException.
	 */
	public String read(Object obj) throws PersistenceViewTranslationException
	{
		try
		{
			if (obj instanceof File)
				return read(new BufferedReader (new InputStreamReader (new FileInputStream ((File)obj), "UTF-8")));
			if (obj instanceof String)
				return read(new BufferedReader(new InputStreamReader(new FileInputStream((String)obj), "UTF-8")));
			if (obj instanceof InputStream)
				return read(new BufferedReader(new InputStreamReader((InputStream)obj, "UTF-8")));
			if (obj instanceof byte[])
				return read(new BufferedReader(new InputStreamReader(new ByteArrayInputStream ((byte[]) obj), "UTF-8")));
		}
		catch (FileNotFoundException exc) { throw new PersistenceViewTranslationException(exc); }
		catch (UnsupportedEncodingException e) { throw new PersistenceViewTranslationException(e); }
		// If none of the above, then throw an exception
		throw new IllegalArgumentException("read() allows only File, String, InputStream, or byte[] input");
	}

	/**
	 * Returns null when the root has no description attribute. The reader is closed in every
	 * outcome, and a close failure replaces any earlier parse exception.
	 */
	private String read(Reader in) throws PersistenceViewTranslationException
	{
		SAXBuilder builder = new SAXBuilder();
		// Do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		try
		{
			doc = builder.build (in);
		}
		catch(JDOMException e)
		{
			throw new PersistenceViewTranslationException(e);
		}
		catch (IOException ioe)
		{
			throw new PersistenceViewTranslationException(ioe);
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				throw new PersistenceViewTranslationException(e);
			}
		}
		Element rootElement = doc.getRootElement();
		return rootElement.getAttributeValue("description");
	}

}
