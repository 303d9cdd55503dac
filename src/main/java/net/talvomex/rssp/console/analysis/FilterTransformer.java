package net.talvomex.rssp.console.analysis;

import java.io.File;
import java.io.Reader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class FilterTransformer {

    /**
     * Apply an XSL stylesheet to an XML document.
     * @param xmlReader The filters as XML
     * @param xslFile The XSL file used to transform the XML Fragment
     * @return The String output of the transformation, or null if it failed.
     */
    public String transform(Reader xmlReader, File xslFile) {

        TransformerFactory tFactory = TransformerFactory.newInstance();
        // do not resolve external DTDs in the documents
        try {
            // An empty value blocks external DTD access; implementations that reject the attribute
            // throw IllegalArgumentException, which is ignored.
            tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        } catch (IllegalArgumentException e) {
            // attribute not supported by this implementation
        }

        StringWriter out = new StringWriter();

        try {
            // A new transformer is compiled from the stylesheet on every call.
            Transformer transformer = tFactory.newTransformer(new StreamSource(xslFile));

            transformer.transform(new StreamSource(xmlReader), new StreamResult(out));

        } catch (TransformerConfigurationException e) {
            System.out.println("Could not load the XSLT");
            e.printStackTrace();
            // Failures are printed and reported as null, so callers must check for null.
            return null;
        } catch (TransformerException e) {
            System.out.println("Could not apply XSLT to the XML document");
            e.printStackTrace();
            return null;
        }

        return out.toString();
    }
}
