package net.talvomex.rssp.cas.server;

import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects IssMessage elements as XML strings.
 */
public class AmMessages extends DefaultHandler
{
  /**
	 * Instantiates a new am messages.
	 */
	public AmMessages()
  {
    messageList = new ArrayList();
  }
  private ArrayList messageList = null;

  /**
   * Handle element.
   *
   * @param uri the namespace uri
   * @param localName the local name
   * @param qName the qualified name
   * @param attributes the element attributes
   * @throws SAXException the sAX exception
   */
  public void startElement(String uri, String localName, String qName,
                          Attributes attributes)throws SAXException
  {
    // A new string per element; only IssMessage elements produce an entry.
    String anIssMessageStr = "";

    //<IssMessage SensorRoleID="552" SensorName="sensor-host.example"
    //SensorAddress="..." SensorHostname="sensor-host.example"
    //SensorVersion="..." NewStatusID="0" OldStatusID="1" LastContactTime="..."
    //SensorGUID="..." />

    if (qName.equalsIgnoreCase("IssMessage"))
    {
        // Values are inserted without escaping, so a value containing a single quote yields
        // malformed XML.
        anIssMessageStr = anIssMessageStr + "<IssMessage SensorRoleID='" +
                          attributes.getValue("SensorRoleID") + "'" + " " +
                          "SensorName" + "=" + "'" + attributes.getValue("SensorName") + "'" + " " +
                          "SensorAddress" + "=" + "'" + attributes.getValue("SensorAddress") + "'" + " " +
                          "SensorHostname" + "=" + "'" + attributes.getValue("SensorHostname") + "'" + " " +
                          "SensorVersion" + "=" + "'" + attributes.getValue("SensorVersion") + "'" + " " +
                          "NewStatusID" + "=" + "'" + attributes.getValue("NewStatusID") + "'" + " " +
                          "OldStatusID" + "=" + "'" + attributes.getValue("OldStatusID") + "'" + " " +
                          "LastContactTime" + "=" + "'" + attributes.getValue("LastContactTime") + "'" + " " +
                          "SensorGUID" + "=" + "'" + attributes.getValue("SensorGUID") + "'" +
                          "/>";

       messageList.add(anIssMessageStr);
    }
  }

	/**
	 * Gets the message iterator.
	 * 
	 * @return the message iterator
	 */
	protected Iterator getMessageIterator()
  {
    // Messages come back in document order; the list is never cleared, so one instance keeps
    // collecting across parses.
    return messageList.iterator();
  }
}
