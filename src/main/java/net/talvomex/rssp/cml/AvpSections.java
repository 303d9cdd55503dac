package net.talvomex.rssp.cml;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;

import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.util.Utf8Utils;
import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Holds an AVP sections document and allows sections and params to be added to it.
 * 
 * The document is loaded from the bundled AvpSections2_0_1.xml resource.
 * Params are created in the policy common namespace.
 */
public class AvpSections {

    public static final String E_SECTION = "section";

    public static final String E_PARAM = "param";

    public static final String A_NAME = "name";

    public static final String A_VALUE = "value";

    public static final String A_ORDINAL = "ordinal";

    public static final String NS_PC_URI = "http://www.talvomex.net/cml/Core/PolicyCommon";

    public static final DocumentTypeMemento AVP_MEMENTO = new DocumentTypeMemento(
            "http://www.talvomex.net/cml/CommonDocuments/AvpSections", "2.0");

    private Document document;

    /**
     * Constructs an object with the default avpsection document
     * 
     * @throws IOException
     */
    public AvpSections() throws IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Resolved through the thread's context class loader, so the resource must be visible to
        // whichever loader is current on the calling thread.
        InputStream is = loader.getResourceAsStream("net/talvomex/rssp/cml/AvpSections2_0_1.xml");
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int data = -1;
        // Copies the resource byte by byte into memory, so the parse below works on a complete
        // buffer.
        while ((data = is.read()) >= 0) {
            os.write(data);
        }
        os.close();
        is.close();
        try {
            // Parse failures are rethrown as IOException, so callers deal with a single exception
            // type.
            document = XmlUtil.parse(new ByteArrayInputStream(os.toByteArray()));
        } catch (JDOMException e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Returns the xml version of avpsection document in bytes.
     * 
     * @throws IOException
     */
    public byte[] toXml() throws IOException {
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        StringWriter writer = new StringWriter();
        BufferedWriter bufferedWriter = new BufferedWriter(writer);
        outputter.output(document, bufferedWriter);
        bufferedWriter.close();
        // The pretty-printed text is turned into bytes by Utf8Utils, independent of any encoding
        // named in the outputter format.
        return Utf8Utils.toBytes(writer.getBuffer().toString());
    }

    /**
     * Adds a new section.
     * 
     * If the section already exists, there will be an extra section in the avpsection.
     * 
     * @param name
     * @param ordinal
     */
    public void addSection(String name, String ordinal) {
        Element rootElement = document.getRootElement();
        // The section takes the root's namespace, so it belongs to the same namespace as the
        // loaded document root.
        Element sectionElement = new Element(E_SECTION, rootElement.getNamespace());
        sectionElement.setAttribute(A_NAME, name);
        sectionElement.setAttribute(A_ORDINAL, ordinal);
        // No check for an existing name: calling this twice with the same name leaves two
        // sections, and findSection returns the first.
        rootElement.addContent(sectionElement);
    }

    /**
     * Adds a new param in an existing section.
     * 
     * If the param already exists in a section, there will be an extra param in the section.
     * 
     * @param section
     *            The section name must be yet added in the avpsection.
     * @param name
     * @param value
     * @param ordinal
     */
    public void addParam(String section, String name, String value, String ordinal) {
        Element rootElement = document.getRootElement();
        // When the named section does not exist, the param is dropped and nothing reports it.
        Element sectionElement = findSection(rootElement, section);
        if (sectionElement != null) {
            // Params go in the policy common namespace rather than the section's namespace.
            Element paramElement = new Element(E_PARAM, Namespace.getNamespace(NS_PC_URI));
            paramElement.setAttribute(A_NAME, name);
            paramElement.setAttribute(A_VALUE, value);
            paramElement.setAttribute(A_ORDINAL, ordinal);
            sectionElement.addContent(paramElement);
        }
    }

    /**
     * Finds a section element with a specific name.
     * 
     * @param parent
     * @param name
     */
    public Element findSection(Element parent, final String name) {
        ElementFilter filter = new ElementFilter() {

            public boolean matches(Object obj) {
                if (obj instanceof Element) {
                    Element element = (Element) obj;
                    // Matches on the local name only, so a section element in any namespace will
                    // match.
                    if (E_SECTION.equals(element.getName())) {
                        if (name.equals(element.getAttributeValue(A_NAME))) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };
        // Searches direct children of parent only; nested elements are not visited.
        List found = parent.getContent(filter);
        // Returns null when no section matches, otherwise the first match in document order.
        return found.size() > 0 ? (Element) found.get(0) : null;
    }

}
