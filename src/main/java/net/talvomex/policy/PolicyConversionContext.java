/*
 * Converts policy XML documents with XSLT stylesheets looked up in a repository. convert(File,
 * File) first runs a SAX pass that records the root element's xmlns and schema-version attributes
 * and trims the version. It then picks the converter stylesheet for that namespace and version and
 * transforms the file into the output. The other convert methods take the namespace and version
 * from the caller and return the result as a string. All transformers come from one
 * TransformerFactory whose URI resolver is the shared multi-resolver, and each gets the parameters
 * and output properties held when it is created.
 */
package net.talvomex.policy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Namespace;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@SuppressWarnings({"HardCodedStringLiteral"})
public class PolicyConversionContext {
    // Output properties copied onto each transformer when it is created. After
    // clearOutputProperties, later transformers get no overrides.
    private final Properties transformProperties = new Properties();
    // Stylesheet parameters passed by name to each new transformer; setParameter stores only
    // string values.
    private final Properties parameters = new Properties();

    private MultiUriResovler multiResolver;
    private CmlRepository repository;
    private TransformerFactory factory;

    protected PolicyConversionContext(CmlRepository repository) {
        this.repository = repository;
        MultiUriResovler multi = new MultiUriResovler();
        // The repository-backed resolver is registered under "/cml" first, before any resolver
        // added through addUriResolver.
        multi.addUriResolver("/cml", new LocalFileCmlUriResolver(repository.getRepositoryPath()), false);
        multiResolver = multi;

        factory = TransformerFactory.newInstance();
        // The factory's resolver handles includes, imports and document() calls for stylesheets
        // and transformers made from it. Resolvers added later via addUriResolver go into the same
        // object, so they take effect without rebuilding the factory.
        factory.setURIResolver(multi);
    }

    public void addUriResolver(String path, URIResolver aResolver, boolean stripPath) {
        multiResolver.addUriResolver(path, aResolver, stripPath);
    }

    public void setOutputProperty(final String key, final String value) {
        transformProperties.setProperty(key, value);
    }

    // Reports only whether the key was set on this context, not what the stylesheet itself
    // declares.
    public boolean isOutputProperty(final String key) {
        return transformProperties.containsKey(key);
    }

    public void clearOutputProperties() {
        transformProperties.clear();
    }

    public void setParameter(final String key, final String value) {
        parameters.setProperty(key, value);
    }

    public void convert(File policyFile, File output) throws ParserConfigurationException, IOException, SAXException, TransformerException {
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        // These two features stop the identification pass from fetching external entities; the
        // transform below reads the file again through its own parser.
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser parser = parserFactory.newSAXParser();
        PolicyIdentifier handler = new PolicyIdentifier();
        // The whole document is parsed, but the handler records attributes from the first element
        // only.
        parser.parse(policyFile, handler);

        String namespace = handler.getXmlns();
        String schemaVersion = handler.getSchemaVersion();
        // drop the last version component so only the converter's version is used
        int index = schemaVersion.lastIndexOf(".");
        // For "2.1.3" the index is 3 and the version becomes "2.1"; a version with no dot gives -1
        // and stays unchanged, as does one whose only dot is at index 0.
        if (index > 0)
            schemaVersion = schemaVersion.substring(0, index);
        Source styleSheet = getStyleSheetSource(namespace, schemaVersion);
        Transformer transformer = getTransformer(styleSheet);
        // The policy file is read a second time here, now as transform input, and the result is
        // written straight to output.
        transformer.transform(new StreamSource(policyFile), new StreamResult(output));
    }

    // A fresh transformer is built on every call, so parameter or property changes made between
    // calls apply to the next conversion. The whole result is buffered in memory before being
    // returned.
    public String convertSource(Source source, Source styleSheet) throws TransformerException {
        StringWriter writer = new StringWriter();
        Transformer transformer = getTransformer(styleSheet);
        transformer.transform(source, new StreamResult(writer));
        return writer.toString();
    }

    public String convert(File xmlFile, String namespace, String schemaVersion) throws TransformerException, IOException {
        return convertSource(new StreamSource(xmlFile), getStyleSheetSource(namespace, schemaVersion));
    }

    public String convert(InputStream xml, String namespace, String schemaVersion) throws TransformerException, IOException {
        return convertSource(new StreamSource(xml), getStyleSheetSource(namespace, schemaVersion));
    }

    // Protected so a subclass can supply stylesheets from somewhere other than the repository's
    // file layout.
    protected Source getStyleSheetSource(String namespace, String schemaVersion) throws IOException {
        return new StreamSource(getConversionFile(namespace, schemaVersion));
    }


    protected Transformer getTransformer(Source styleSheetSource) throws TransformerConfigurationException {
        Transformer transformer = factory.newTransformer(styleSheetSource);
        // Keys come from a Properties object, so the raw iterator casts each one back to String.
        for (Iterator i = parameters.keySet().iterator(); i.hasNext();) {
            String name = (String) i.next();
            transformer.setParameter(name, parameters.getProperty(name));
        }
        transformer.setOutputProperties(transformProperties);
        return transformer;
    }

    private File getConversionFile(String namespace, String schemaVersion) throws IOException {
        // Asks the repository for the relative path of the "converter" entry with the ".xsl"
        // suffix for this namespace and version, then resolves it against the repository root.
        // Whether the file exists is not checked here.
        String schemaPath = repository.getSchemaPath(Namespace.getNamespace(namespace), "converter", schemaVersion, ".xsl");
        File conversionFile = new File(repository.getRepositoryPath(), schemaPath);
        return conversionFile;
    }

    public File getRepositoryPath() {
        return repository.getRepositoryPath();
    }

    /** Records the namespace and schema version declared on the root element. */
    protected class PolicyIdentifier extends DefaultHandler {
        String xmlns;
        String schemaVersion;
        /**
         * Once set on the first element, this keeps nested elements' attributes from overwriting
         * the root's values. Either field stays null if the root lacks that attribute.
         */
        boolean hasFoundRoot = false;

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if (!hasFoundRoot) {
                this.xmlns = attributes.getValue("xmlns");
                this.schemaVersion = attributes.getValue("schema-version");
                this.hasFoundRoot = true;
            }
        }

        public String getXmlns() {
            return xmlns;
        }


        public String getSchemaVersion() {
            return schemaVersion;
        }
    }
}
