package net.talvomex.rssp.cas;

import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import net.talvomex.util.StringUtil;

/**
 * This is used to store all the IssMessages received in a poll.
 */
public class AmMessages extends DefaultHandler
{
    /**
     * An array storing <IssMessage /> elements' string representations.
     */
    private ArrayList messageList = null;

    /**
     * Initializes data structure required to be used for parsing the xml.
     */
    public AmMessages()
    {
        messageList = new ArrayList();
    }

    /**
     * Used to extract the details from the <IssMessage /> elements and store them
     * in an array in same format as they were in xml.
     *
     * @param uri
     * @param localName local name of the element.
     * @param qName qualified name of the element.
     * @param attributes attributes of the element.
     *
     * @throws org.xml.sax.SAXException
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        // Collects one string per IssMessage element; elements with other names are ignored.
        String anIssMessageStr = "";
        // The element name match ignores case, so "issmessage" is also collected.
        if (qName.equalsIgnoreCase("IssMessage"))
        {
            // Rebuilds the element from a fixed list of nine attributes; other attributes are
            // dropped, and a missing one becomes the text 'null' because getValue returns null.
            // Values are escaped so that quotes and markup characters stay inside the attribute.
            anIssMessageStr += "<IssMessage " +
              "SensorRoleID" + "='" + StringUtil.encodeHTML(attributes.getValue("SensorRoleID")) + "'" + " " +
              "SensorName" + "='" + StringUtil.encodeHTML(attributes.getValue("SensorName")) + "'" + " " +
              "SensorAddress" + "='" + StringUtil.encodeHTML(attributes.getValue("SensorAddress")) + "'" + " " +
              "SensorHostname" + "='" + StringUtil.encodeHTML(attributes.getValue("SensorHostname")) + "'" + " " +
              "SensorVersion" + "='" + StringUtil.encodeHTML(attributes.getValue("SensorVersion")) + "'" + " " +
              "NewStatusID" + "='" + StringUtil.encodeHTML(attributes.getValue("NewStatusID")) + "'" + " " +
              "OldStatusID" + "='" + StringUtil.encodeHTML(attributes.getValue("OldStatusID")) + "'" + " " +
              "LastContactTime" + "='" + StringUtil.encodeHTML(attributes.getValue("LastContactTime")) + "'" + " " +
              "SensorGUID" + "='" + StringUtil.encodeHTML(attributes.getValue("SensorGUID")) + "'" + "/>";
            // Messages keep document order, so the iterator returns them in the order they were
            // parsed.
            messageList.add(anIssMessageStr);
        }

    }

    /**
     * Used to get an arraylist of all <IssMessage /> elements.
     *
     * @return an iterator for the arraylist.
     */
    protected Iterator getMessageIterator()
    {
        return messageList.iterator();
    }
}
