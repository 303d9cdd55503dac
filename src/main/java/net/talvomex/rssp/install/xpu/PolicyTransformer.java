/*
 * Applies an XSL stylesheet to an in-memory XML document and returns the indented output as a
 * string. One static TransformerFactory is shared by every call, and each call compiles the
 * stylesheet again through getTransformer.
 */
package net.talvomex.rssp.install.xpu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class PolicyTransformer {
    private static TransformerFactory factory  = TransformerFactory.newInstance();
    
    /** 
     * transform
     * Transforms the given XML bytes <code>inXml</code> 
     * with the given XSL file (<code>xslFile</code>).
     * @return Transformed XML as a String
     * @throws TransformerException
     */
    public static String transform(byte[] inXml, File xslFile) throws TransformerException, IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        Result outResult = new StreamResult(outStream);
        Transformer transformer = getTransformer(xslFile);
        ByteArrayInputStream inStream = new ByteArrayInputStream(inXml);
        StreamSource source = new StreamSource(inStream);
        // Indentation is set on each new Transformer before transform runs, since a Transformer is
        // never reused between calls.
        transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
        transformer.transform(source, outResult);
        // The output bytes are decoded with the platform default charset, so non-ASCII output
        // depends on the JVM's default encoding.
        String result = outStream.toString();
        
        outStream.close();
        inStream.close();
        
        return result;
    }
    
    /**
     * Parses and compiles the stylesheet file on every call; errors in the XSL surface here as
     * TransformerConfigurationException.
     */
    public static Transformer getTransformer(File xsl) throws TransformerConfigurationException {
        Transformer trans = factory.newTransformer(new StreamSource(xsl));
        return trans;        
    }
}
