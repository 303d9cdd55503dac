/*
 * Wraps a JDOM response document whose root element carries request-id and schema-version
 * attributes and, in replies, a hexadecimal code and a text. The document comes from parameters,
 * an existing Document, an XML string or a stream. Subclasses read or append children of the root
 * through asDocument. Externalizable serialization writes the document as text through asString,
 * and readExternal rebuilds it from that text.
 */
package net.talvomex.rssp.cml;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.UTFDataFormatException;
import java.util.List;

import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;

/**
 * All CML responses, such as the get-data-response will extend from this base
 * class. This class provides access to the inner Document, for modification an
 * element.
 *  
 */
public class BasicResponse implements Externalizable
{
    /**
     * Prefix of the hexadecimal response code attribute.
     */
    public static final String HEX_STRING_HEADER = "0x";

    public static final int HEX_STRING_HEADER_SIZE = 2;

    private Document document;

    /**
     * Externalizable needs a public no-argument constructor, so the document stays null until
     * readExternal fills it and no other method may be called before then.
     */
    public BasicResponse ()
    {
        document = null;
    }

    public BasicResponse (
        String requestName,
        String requestId,
        String nsUri,
        String schemaVersion)
    {
        Element root = new Element(requestName, nsUri);

        this.document = new Document(root);

        // Both setters write to the root element, so they work only after the document exists.
        setSchemaVersion(schemaVersion);
        setRequestID(requestId);
    }

    public void setSchemaVersion(String schemaVersion)
    {
        document.getRootElement().setAttribute("schema-version", schemaVersion);
    }

    public void setRequestID(String reqeustId)
    {
        document.getRootElement().setAttribute("request-id", reqeustId);
    }

    public BasicResponse (Document responseDoc)
    {
        document = responseDoc;
    }

    public BasicResponse (String responseStr) throws IOException
    {
        initDocument (responseStr);
    }

    /**
     * The stream is closed in every case, including when parsing fails, so callers must not reuse
     * it.
     */
    public BasicResponse (InputStream stream) throws IOException
    {
        try
        {
            document = XmlUtil.parse (stream);
        }
        catch (JDOMException e)
        {
            throw (IOException) new IOException ("XML was not understood.")
                .initCause (e);
        }
        finally
        {
            stream.close ( );
        }
    }

    private void initDocument (String xml) throws IOException
    {
        try
        {
            document = XmlUtil.parseWithDefaultEncoding (xml);
        }
        catch (JDOMException e)
        {
            throw (IOException) new IOException ("XML was not understood.")
                .initCause (e);
        }
    }

    /**
     * Returns the root's direct child elements, whatever their namespace.
     */
    public List getPayload ()
    {
        return document.getRootElement ( ).getChildren ( );
    }

    public Document asDocument ()
    {
        return document;
    }

    public String asString ()
    {
        XMLOutputter outputer = new XMLOutputter ( );

        outputer.getFormat ( ).setOmitDeclaration (true);
        outputer.getFormat ( ).setLineSeparator ("\r\n");

        return outputer.outputString (asDocument ( ));
    }

    public int getResponseCode ()
    {
        String code = document.getRootElement ( ).getAttributeValue ("code");

        // A missing code attribute yields 0, which isSuccess counts as success.
        return hexToInt (code);
    }

    /**
     * Drops the first two characters without checking them, then parses the rest as base 16 into a
     * long so that codes above 0x7FFFFFFF fit. The int cast then wraps them: "0xC7510001" gives
     * 3343974401 and then -950992895, which is the value of CmlConstants.LICENSING_NO_LM, so
     * parsed codes compare equal to those constants.
     */
    public static int hexToInt (String aCode)
    {
        if (aCode != null)
        {
            aCode = aCode.substring (BasicResponse.HEX_STRING_HEADER_SIZE);

            return (int) Long.parseLong (aCode, 16);
        }
        return 0;
    }

    public String getResponseText ()
    {
        return document.getRootElement ( ).getAttributeValue ("text");
    }

    public boolean isSuccess ()
    {
    	return getResponseCode() == 0;
    }

    public void readExternal (ObjectInput in) throws IOException,
        ClassNotFoundException
    {
        // The document travels as one UTF string, which DataOutput limits to 65535 encoded bytes;
        // a longer document follows an empty UTF string as a String object.
        String xml = in.readUTF ( );
        initDocument (xml.length ( ) == 0 ? (String) in.readObject ( ) : xml);
    }

    public void writeExternal (ObjectOutput out) throws IOException
    {
        // The text has no XML declaration and uses CRLF line ends, as asString formats it.
        String xml = asString ( );
        try
        {
            out.writeUTF (xml);
        }
        catch (UTFDataFormatException e)
        {
            // writeUTF checks the length before it writes anything
            out.writeUTF ("");
            out.writeObject (xml);
        }
    }
}
