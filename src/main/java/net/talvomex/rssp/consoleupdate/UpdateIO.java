package net.talvomex.rssp.consoleupdate;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import net.talvomex.util.XmlUtil;

import org.jdom.Element;
import org.jdom.JDOMException;

public class UpdateIO {

    /**
     * Parse an xml string.
     * @param xmlString xml content to be parsed.
     * @return the root element of the parsed document
     */
    public Element createUpdateXMLFromString(String xmlString) throws IOException, JDOMException {
        // getBytes uses the platform default charset, so characters outside that charset are
        // altered before parsing.
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(xmlString.getBytes());
        return XmlUtil.parse(new BufferedInputStream(byteInputStream)).getRootElement();
    }

    public Element createUpdateXMLFromResource(String resource) throws JDOMException, java.io.IOException {
        // The resource is resolved relative to this class's package unless its name starts with
        // "/".
        BufferedInputStream xmlIs = new BufferedInputStream(this.getClass().getResourceAsStream(resource));
        return XmlUtil.parse(xmlIs).getRootElement();
    }
}
