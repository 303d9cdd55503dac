package net.talvomex.rssp.cml;

import java.io.IOException;
import java.io.InputStream;

import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * A CML basic request is an object with a common schema. It includes a root
 * element of the request name specified, a request-id attribute, and the
 * payload is added later in the addToPayload method.
 *  
 */
public class BasicRequest
{
    private Document document;

    public BasicRequest (
        String requestName,
        String requestId,
        String nsUri,
        String schemaVersion)
    {
        Element root = new Element(requestName, nsUri);

        root.setAttribute("schema-version", schemaVersion);
        root.setAttribute("request-id", requestId);

        document = new Document(root);
    }

	/**
	 * Use this constructor when getting documents that have been created by
	 * someone else. This will handle the parsing of the xml so one need
	 * only pass in the the InputStream as if it were the payload of an http
	 * request body.
	 * @param is an InputStream
	 * @throws JDOMException
	 * @throws IOException
	 */
	public BasicRequest(InputStream is) throws JDOMException, IOException
	{
		document = XmlUtil.parse(is);
	}

    public void addToPayload (Element payloadElem)
    {
        Element root = document.getRootElement ( );

		// Detaching first moves an element that already has a parent instead of failing on the
		// add.
		payloadElem.detach();
        root.addContent (payloadElem);
    }

    public Document asDocument ()
    {
        return document;
    }

    public String asString ()
    {
        XMLOutputter outputter = new XMLOutputter ( );
        Format format = outputter.getFormat ( );

        format.setOmitDeclaration (false);
        // CRLF line endings; asString(String) keeps the same setting so both forms print alike.
        format.setLineSeparator ("\r\n");

        outputter.setFormat (format);
        return outputter.outputString (asDocument ( ));
    }

    public String asString ( String encoding )
    {
        XMLOutputter outputter = new XMLOutputter ( );
        Format format = outputter.getFormat ( );

        format.setOmitDeclaration (false);
        format.setLineSeparator ("\r\n");
        // Only the encoding named in the declaration changes; the return value is still a Java
        // String.
        format.setEncoding (encoding);

        outputter.setFormat (format);
        return outputter.outputString (asDocument ( ));
    }

    public String getRequestID ()
    {
        return document.getRootElement ( ).getAttributeValue ("request-id");
    }

    public String getSchemaVersion ()
    {
        return document.getRootElement ( ).getAttributeValue (
            "schema-version");
    }
}
