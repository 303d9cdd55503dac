package net.talvomex.rssp.server.commands;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * First pass of an import: counts the elements of the document being parsed (every element
 * ends once), so that the progress of the second pass can be shown against it.
 */
public class SAXElementCounter extends DefaultHandler
{
	private int elementCount = 0;

	/**
	 * @param document the document the counter is run over
	 */
	public SAXElementCounter(StringBuffer document)
	{
	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		elementCount++;
	}

	public int getElementCount()
	{
		return elementCount;
	}
}
