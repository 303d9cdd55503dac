package net.talvomex.rssp.reporting;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Lists the image files a report design refers to: the uri of each image item whose source is
 * "file", as written in the design (relative to the template).
 */
public class ReportImageParser {

    public Set<String> getImages(File templateFile) throws ParserConfigurationException, SAXException, IOException {
        Set<String> images = new LinkedHashSet<String>();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(templateFile);

        NodeList imageItems = document.getElementsByTagName("image");
        for (int i = 0; i < imageItems.getLength(); i++) {
            Element image = (Element) imageItems.item(i);
            if (!"file".equals(getChildText(image, "property", "source"))) {
                continue;
            }
            String uri = getChildText(image, "expression", "uri");
            if (uri == null) {
                uri = getChildText(image, "property", "uri");
            }
            if (uri != null) {
                // an expression holds a script string, quoted
                uri = uri.trim();
                if (uri.length() > 1 && (uri.startsWith("\"") || uri.startsWith("'"))) {
                    uri = uri.substring(1, uri.length() - 1);
                }
                if (uri.length() > 0) {
                    images.add(uri);
                }
            }
        }
        return images;
    }

    /**
     * The text of the direct child element with that tag and name attribute, or null.
     */
    private String getChildText(Element parent, String tag, String name) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                Element child = (Element) children.item(i);
                if (tag.equals(child.getTagName()) && name.equals(child.getAttribute("name"))) {
                    return child.getTextContent();
                }
            }
        }
        return null;
    }
}
