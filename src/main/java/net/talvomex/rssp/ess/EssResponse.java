/*
 * Builds an XML reply to an EssRequest: the constructor creates a root element named by the
 * request's response tag in the request's namespace, copying its extra namespace declarations and
 * schemaLocation. Callers then add status attributes and child elements to that root and serialise
 * it with asString.
 */
package net.talvomex.rssp.ess;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class EssResponse implements Serializable {

  Document document = null;
  EssRequest request = null;
  
  public static final String STATUS_CODE = "status-code";
  public static final String STATUS_MESSAGE = "status-message";
  public static final String STREAM_ID = "stream-id";
  public static final String EVENTSTREAM_STATUS = "event-stream-status";

  public EssResponse(EssRequest request) {
    this.request = request;
    Element root = new Element(request.getResponseTag(), request.getNamespace());

    List list = request.getAdditionalNamespace();
    if (list != null && !list.isEmpty()) {
      Iterator it = list.iterator();
      while (it.hasNext()) {
        org.jdom.Namespace nspace = (org.jdom.Namespace) it.next();
        root.addNamespaceDeclaration(nspace);
      }
    }

    Attribute attr = request.getSchemaLocation();
    if (attr != null) {
      attr.getNamespace();
      // A new Attribute is made because the request's one is still attached to the request root,
      // and JDOM lets an attribute have only one parent element.
      root.setAttribute(new Attribute(attr.getName(), attr.getValue(),
                                      attr.getNamespace()));
    }
    document = new Document(root);

  }

  /**
   * Leaves document and request null, so setStatus, setAttribute and addContent need an instance
   * made from a request.
   */
  public EssResponse() {
    super();
  }

  public Document asDocument() {
    return document;
  }

  /**
   * Indents by two spaces and uses CRLF line ends, keeping the XML declaration.
   */
  public String asString() {
    XMLOutputter theOutputter = new XMLOutputter();
    Format theFormat = theOutputter.getFormat();
    theFormat.setOmitDeclaration(false);
    theFormat.setIndent("  ");
    theFormat.setLineSeparator("\r\n");

    theOutputter.setFormat(theFormat);
    return (theOutputter.outputString(asDocument()));
  }

  public String asString(String strEncoding) {
    XMLOutputter theOutputter = new XMLOutputter();
    Format theFormat = theOutputter.getFormat();
    theFormat.setOmitDeclaration(false);
    theFormat.setIndent("  ");
    theFormat.setLineSeparator("\r\n");
    theFormat.setEncoding(strEncoding);

    theOutputter.setFormat(theFormat);
    return (theOutputter.outputString(asDocument()));
  }

  /**
   * Writes the code as decimal text, e.g. 0 gives status-code="0"; calling again replaces both
   * attributes.
   */
  public void setStatus(int statusCode, String strStatusMessage) {
    setAttribute(STATUS_CODE, String.valueOf(statusCode));
    setAttribute(STATUS_MESSAGE, strStatusMessage);
  }

  public void setAttribute(String name, String value) {
    document.getRootElement().setAttribute(name, value);
  }

  public void addContent(Element element) {
    document.getRootElement().addContent(element);
  }

}
