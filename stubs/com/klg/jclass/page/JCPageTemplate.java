/*
 * Stand-in for the JClass PageLayout class of this name (the library is not served by any
 * registry): page templates read from their XML form (JCPAGETEMPLATE with PAGE, FRAME, LOCATION,
 * SIZE, COLUMN, FLOWFRAME, FLOWPAGE and FLOWSECTION elements). Only the members the project calls.
 */
package com.klg.jclass.page;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JCPageTemplate extends JCPage {

    /** The frame(s) the flow runs through, in order. */
    final List<String> flowFrames = new ArrayList<String>();
    /** The template of the page that follows a page of this one. */
    String flowPage;

    private JCPageTemplate(String name, double width, double height) {
        super(name, width, height, null);
    }

    /**
     * Reads the templates of a template document.
     *
     * @return the templates (JCPageTemplate), in document order
     * @throws IOException if the document cannot be read or is not a template document
     */
    public static List loadTemplates(Reader reader) throws IOException {
        org.w3c.dom.Document dom;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // the DTD named in the DOCTYPE is not needed to read the templates
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            dom = builder.parse(new InputSource(reader));
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        } catch (SAXException e) {
            throw new IOException("Invalid page template: " + e.getMessage(), e);
        }
        List<JCPageTemplate> templates = new ArrayList<JCPageTemplate>();
        for (Element pageElement : children(dom.getDocumentElement(), "PAGE")) {
            JCUnit unit = unit(pageElement, JCUnit.POINTS);
            double[] size = size(pageElement, unit);
            JCPageTemplate template = new JCPageTemplate(pageElement.getAttribute("NAME"), size[0], size[1]);
            for (Element frameElement : children(pageElement, "FRAME")) {
                JCUnit frameUnit = unit(frameElement, unit);
                double[] location = location(frameElement, frameUnit);
                double[] frameSize = size(frameElement, frameUnit);
                int columns = 1;
                for (Element column : children(frameElement, "COLUMN")) {
                    columns = (int) number(column, "COUNT", 1);
                }
                String name = frameElement.getAttribute("NAME");
                template.frames.put(name, new JCFrame(template, name, location[0], location[1], frameSize[0],
                        frameSize[1], columns));
            }
            for (Element flowFrame : children(pageElement, "FLOWFRAME")) {
                template.flowFrames.add(flowFrame.getAttribute("NAME"));
            }
            for (Element flowPage : children(pageElement, "FLOWPAGE")) {
                template.flowPage = flowPage.getAttribute("NAME");
            }
            templates.add(template);
        }
        if (templates.isEmpty()) {
            throw new IOException("The page template document has no PAGE");
        }
        return templates;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equalsIgnoreCase(tag)) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static JCUnit unit(Element e, JCUnit inherited) throws IOException {
        String name = e.getAttribute("UNIT");
        if (name.trim().length() == 0) {
            return inherited;
        }
        JCUnit unit = JCUnit.forName(name);
        if (unit == null) {
            throw new IOException("Unknown unit in page template: " + name);
        }
        return unit;
    }

    private static double[] location(Element e, JCUnit unit) throws IOException {
        for (Element location : children(e, "LOCATION")) {
            return new double[] { unit.toPoints(number(location, "X", 0)), unit.toPoints(number(location, "Y", 0)) };
        }
        return new double[] { 0, 0 };
    }

    private static double[] size(Element e, JCUnit unit) throws IOException {
        for (Element size : children(e, "SIZE")) {
            return new double[] { unit.toPoints(number(size, "WIDTH", 0)), unit.toPoints(number(size, "HEIGHT", 0)) };
        }
        throw new IOException("No SIZE given for " + e.getTagName() + " " + e.getAttribute("NAME"));
    }

    private static double number(Element e, String attribute, double defaultValue) throws IOException {
        String value = e.getAttribute(attribute).trim();
        if (value.length() == 0) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ex) {
            throw new IOException("Invalid " + attribute + " in page template: " + value);
        }
    }

    /**
     * A new page made from this template, carrying the text printed into the template's frames.
     */
    JCPage createPage() {
        JCPage page = new JCPage(name, width, height, this);
        for (JCFrame frame : frames.values()) {
            page.frames.put(frame.getName(), frame.copyTo(page));
        }
        return page;
    }
}
