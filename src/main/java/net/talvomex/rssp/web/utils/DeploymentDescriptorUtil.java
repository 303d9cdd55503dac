/*
 * Ant task that adds a servlet and a servlet-mapping to a web.xml for each JSP file found under a
 * document root. execute reads webXmlFile with JDOM, walks documentRoot recursively to collect JSP
 * file names, builds both elements for each name from packageName, splices them into the root
 * element's children and writes the file back in place. webXmlFile and documentRoot must be set
 * before execute; welcomeFile is optional and only adds an extra mapping of "/" when set.
 */
package net.talvomex.rssp.web.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class DeploymentDescriptorUtil extends Task {

    private File webXmlFile;

    private File documentRoot;

    private String packageName;

    private String welcomeFile;

    public void execute() throws BuildException {

        Document webXmlDoc = readDocumentFromFile(webXmlFile);

        Element webRootElement = webXmlDoc.getRootElement();

        ArrayList jspFileNames = new ArrayList();

        addJSPFileToList(documentRoot, jspFileNames);

        ArrayList servletElements = new ArrayList();

        ArrayList servletMappingElements = new ArrayList();

        // Each JSP adds one entry to each list at the same index, so the two lists stay parallel;
        // a file name found in two directories is listed twice.
        for (int i = 0; i < jspFileNames.size(); i++) {
            String jsp = (String) jspFileNames.get(i);
            servletElements.add(getServletElement(jsp));
            servletMappingElements.add(getServletMappingElement(jsp));
        }

        addElements(servletElements, servletMappingElements, webRootElement);

        writeDocumentToFile(webXmlFile, webXmlDoc);
    }

    private void addElements(ArrayList servletElements, ArrayList servletMappingElements, Element rootElement) {
        /*
         * Insert the new elements after the leading elements that precede the
         * servlet mappings in the web.xml.
         */
        ArrayList beforeElements = new ArrayList();
        beforeElements.add("icon");
        beforeElements.add("display-name");
        beforeElements.add("description");
        beforeElements.add("distributable");
        beforeElements.add("context-param");
        beforeElements.add("filter");
        beforeElements.add("filter-mapping");
        beforeElements.add("listener");
        beforeElements.add("servlet");
        // JDOM's getChildren returns the live child list, so the inserts below edit the document
        // itself.
        List childElements = rootElement.getChildren();
        // Stays at the end of the children when every child is in the list.
        int insertionIndex = childElements.size();
        // Example: children [display-name, servlet, servlet-mapping, welcome-file-list] give index
        // 2, so new servlets follow the existing servlet and everything new lands before the
        // existing servlet-mapping.
        for (int i = 0; i < childElements.size(); i++) {
            Element child = (Element) childElements.get(i);
            if (!beforeElements.contains(child.getName())) {
                insertionIndex = i;
                break;
            }
        }
        for (int i = 0; i < servletElements.size(); i++) {
            childElements.add(insertionIndex, servletElements.get(i));
            ++insertionIndex;
        }
        // The welcome mapping goes between the servlets and the other mappings, so all servlet
        // elements still precede every servlet-mapping.
        if (welcomeFile != null) {
            childElements.add(insertionIndex, getWelcomeFileServletMappingElement(welcomeFile));
            ++insertionIndex;
        }
        for (int i = 0; i < servletMappingElements.size(); i++) {
            childElements.add(insertionIndex, servletMappingElements.get(i));
            ++insertionIndex;
        }
    }

    /**
     * Example: packageName "web.pages" and "index.jsp" give servlet-name and servlet-class
     * "web.pages.index_jsp".
     */
    private Element getServletElement(String jsp) {
        // Servlet names and classes use underscores in place of dots
        jsp = jsp.replace('.', '_');
        Element servlet = new Element("servlet");
        Element servletName = new Element("servlet-name");
        servletName.addContent(packageName + "." + jsp);
        servlet.addContent(servletName);
        Element servletClass = new Element("servlet-class");
        servletClass.addContent(packageName + "." + jsp);
        servlet.addContent(servletClass);
        return servlet;
    }

    /**
     * Only the bare file name is used, so a JSP found in a subdirectory is still mapped at the
     * root, e.g. "/list.jsp".
     */
    private Element getServletMappingElement(String jsp) {
        Element servletMapping = new Element("servlet-mapping");
        Element servletName = new Element("servlet-name");
        servletName.addContent(packageName + "." + jsp.replace('.', '_'));
        servletMapping.addContent(servletName);
        Element urlPattern = new Element("url-pattern");
        urlPattern.addContent("/" + jsp);
        servletMapping.addContent(urlPattern);
        return servletMapping;
    }

    /**
     * Maps "/" to the servlet named after welcomeFile; the name matches a generated servlet only
     * if that file name was among the JSPs found.
     */
    private Element getWelcomeFileServletMappingElement(String jsp) {
        Element servletMapping = new Element("servlet-mapping");
        Element servletName = new Element("servlet-name");
        servletName.addContent(packageName + "." + jsp.replace('.', '_'));
        servletMapping.addContent(servletName);
        Element urlPattern = new Element("url-pattern");
        urlPattern.addContent("/");
        servletMapping.addContent(urlPattern);
        return servletMapping;
    }

    private Document readDocumentFromFile(File xmlFile) {
        Document doc = null;
        InputStream is = null;
        // Loading the external DTD and external entities is turned off, so a web.xml with a
        // DOCTYPE parses without fetching any outside file.
        SAXBuilder builder = new SAXBuilder(false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try {
            is = new BufferedInputStream(new FileInputStream(xmlFile));
            doc = builder.build(is);
        } catch (Exception e) {
            throw new BuildException(e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // A failed close is only printed; the parsed document is still returned.
                e.printStackTrace();
            }
        }
        return doc;
    }

    private void writeDocumentToFile(File webXmlFile, Document webXmlDoc) {
        OutputStream os = null;
        try {
            // Pretty format reindents the whole file, not just the added elements.
            XMLOutputter xmlOutputter = new XMLOutputter(Format.getPrettyFormat());
            xmlOutputter.getFormat().setEncoding("UTF-8");
            os = new BufferedOutputStream(new FileOutputStream(webXmlFile));
            // The bytes are UTF-8, the encoding the declaration names.
            os.write(xmlOutputter.outputString(webXmlDoc).getBytes("UTF-8"));
        } catch (Exception e) {
            throw new BuildException(e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                // Closing flushes the buffered bytes, so a failure here can leave the file
                // incomplete and is raised as a build error.
                throw new BuildException(e);
            }
        }
    }

    /**
     * Recurses into every subdirectory; if the start is a plain file it is checked on its own, and
     * anything else adds nothing.
     */
    public void addJSPFileToList(File directory, ArrayList list) {
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isFile()) {
                    checkForJSPAndAddToList(file, list);
                } else if (file.isDirectory()) {
                    addJSPFileToList(file, list);
                }
            }
        } else if (directory.isFile()) {
            checkForJSPAndAddToList(directory, list);
        }
    }

    private void checkForJSPAndAddToList(File file, ArrayList list) {
        if (file.isFile()) {
            // The extension is the text after the last dot, e.g. "Page.JSP" gives "JSP", which
            // matches case-insensitively; a name with no dot is compared whole.
            String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1);
            if (ext.equalsIgnoreCase("jsp")) {
                list.add(file.getName());
            }
        }
    }

    public void setWebXmlFile(File webXmlFile) {
        this.webXmlFile = webXmlFile;
    }

    public void setDocumentRoot(File documentRoot) {
        this.documentRoot = documentRoot;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setWelcomeFile(String welcomeFile) {
        this.welcomeFile = welcomeFile;
    }
}
