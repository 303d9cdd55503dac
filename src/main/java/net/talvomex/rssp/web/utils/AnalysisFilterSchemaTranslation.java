package net.talvomex.rssp.web.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import net.talvomex.util.XmlUtil;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * Ant task that marks the selectedColumns and detailsFilter elements of the
 * FilterType complex type in the schema file as hidden.
 */
public class AnalysisFilterSchemaTranslation extends Task {

    /**
     * XML Schema namespace
     */
    private Namespace namespace = Namespace.getNamespace("http://www.w3.org/2001/XMLSchema");

    /**
     * XSD File to transform
     */
    private File schemaFile;

    /**
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() throws BuildException {
        // Any failure, including I/O and parse errors, is rethrown as a BuildException to stop the
        // build.
        try {
            // read the schema file
            Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(schemaFile), "UTF-8"));
            SAXBuilder builder = new SAXBuilder();
            // External entities are switched off so that reading the schema never fetches or
            // inlines outside content.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(reader);

            // get the document root
            Element rootElement = doc.getRootElement();
            // grab all the <xsd:complexType> elements
            List childList = rootElement.getChildren("complexType", namespace);

            // loop through all those elements
            for (int i = 0; i < childList.size(); i++) {
                // Every complexType is assumed to carry a name attribute; one without it throws
                // and fails the build.
                Element childElement = (Element) childList.get(i);
                // get the name attribute
                Attribute name = childElement.getAttribute("name");

                // our complxType is name parameter is set to FilterType
                if (name.getValue().equals("FilterType")) {
                    // dig down and get the sequence element within the
                    // complexType
                    Element sequenceElement = childElement.getChild("sequence", namespace);
                    // hide elements method
                    hideElements(sequenceElement);
                }
            }
            // write the file
            FileWriter writer = new FileWriter(schemaFile);
            // write our document to the the file
            XmlUtil.output(doc, writer);
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }

    public void setSchemaFile(File schemaFile) {
        this.schemaFile = schemaFile;
    }

    /**
     * Adds cpe:hidden="true" to the selectedColumns and detailsFilter elements of the sequence;
     * any other elements are left untouched.
     */
    private void hideElements(Element sequenceElement) {
        // hide columns method
        Namespace cpeNamespace = Namespace.getNamespace("cpe", "http://www.talvomex.net/cml/cpe");
        // get all the elements within the sequence
        List sequenceList = sequenceElement.getChildren("element", namespace);

        // loop through all the remaining elements
        for (int j = 0; j < sequenceList.size(); j++) {
            Element sequenceChildElement = (Element) sequenceList.get(j);
            // get the name attribute
            Attribute sequenceElementName = sequenceChildElement.getAttribute("name");
            // if its the selectedColumns elment hide it
            if (sequenceElementName.getValue().equals("selectedColumns")) {
                sequenceChildElement.setAttribute("hidden", "true", cpeNamespace);
            } else if (sequenceElementName.getValue().equals("detailsFilter")) {
                sequenceChildElement.setAttribute("hidden", "true", cpeNamespace);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // No schema file is set here, so execute fails as soon as it tries to open a null file.
        new AnalysisFilterSchemaTranslation().execute();
    }
}
