package net.talvomex.cpe;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.schema.SchemaSet;
import net.talvomex.cpe.schema.SchemaStringConstants;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Loads what one editor needs: the policy from its policy data store, and the schemas the policy is
 * written against (with the schemas they include or import) from the schema data store. The
 * strings of a schema come from the properties file of the same name beside it, if there is one.
 */
public abstract class AbstractResourceLoader implements RelativeUrlTranslator {

    private static final Logger logger = Logger.getLogger(AbstractResourceLoader.class.getName());

    private final PolicyDataStore policyDataStore;
    private final SchemaDataStore schemaDataStore;
    private final SupportDocumentDataStore supportDocumentDataStore;
    private final StartupParameters startupParameters;
    private final PluginContext pluginContext;
    private final List startingSchemas = new ArrayList();
    private final Set loadedUrls = new HashSet();
    private HelpURLGenerator helpURLGenerator;
    private Document policyDocument;

    protected AbstractResourceLoader(PolicyDataStore policyDataStore, SchemaDataStore schemaDataStore,
                                     SupportDocumentDataStore supportDocumentDataStore, StartupParameters startupParameters) {
        this.policyDataStore = policyDataStore;
        this.schemaDataStore = schemaDataStore;
        this.supportDocumentDataStore = supportDocumentDataStore != null ? supportDocumentDataStore
                : new NullSupportDocumentDataStore();
        this.startupParameters = startupParameters != null ? startupParameters
                : new CommandLineStartupParameters(new String[0]);
        this.pluginContext = new PluginContext(this);
    }

    public PolicyDataStore getPolicyDataStore() {
        return policyDataStore;
    }

    public SchemaDataStore getSchemaDataStore() {
        return schemaDataStore;
    }

    public SupportDocumentDataStore getSupportDocumentDataStore() {
        return supportDocumentDataStore;
    }

    public StartupParameters getStartupParameters() {
        return startupParameters;
    }

    public PluginContext getPluginContext() {
        return pluginContext;
    }

    public void setHelpURLGenerator(HelpURLGenerator helpURLGenerator) {
        this.helpURLGenerator = helpURLGenerator;
    }

    public HelpURLGenerator getHelpURLGenerator() {
        return helpURLGenerator;
    }

    /**
     * @return the policy document, read from the policy data store once
     */
    public synchronized Document getPolicyDocument() throws ResourceLoadingException {
        if (policyDocument == null) {
            InputStream stream = policyDataStore.getPolicyStream();
            String name = String.valueOf(policyDataStore.getPolicyName());
            try {
                policyDocument = XmlUtil.parse(stream);
            } catch (JDOMException e) {
                throw new ResourceLoadingException(name, e.getMessage(), e);
            } catch (IOException e) {
                throw new ResourceLoadingException(name, e.getMessage(), e);
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    logger.log(Level.FINE, "cannot close the policy stream", e);
                }
            }
        }
        return policyDocument;
    }

    /**
     * Loads the schemas the policy names, with the schemas they include or import.
     */
    public ResourceLoaderMemento[] getStartingSchemas() throws ResourceLoadingException {
        synchronized (startingSchemas) {
            startingSchemas.clear();
            loadedUrls.clear();
            getSchemaPaths(getPolicyDocument());
            ResourceLoaderMemento[] mementos = (ResourceLoaderMemento[]) startingSchemas.toArray(
                    new ResourceLoaderMemento[startingSchemas.size()]);
            for (int i = 0; i < mementos.length; i++) {
                mementos[i] = loadSchema(null, getFileName(mementos[i].getUrl()), mementos[i]);
            }
            return mementos;
        }
    }

    /**
     * Adds the schema of the policy's root element, found by its namespace and schema-version
     * attribute, to the starting schemas.
     */
    protected void getSchemaPaths(Document policyDoc) throws ResourceLoadingException {
        Element root = policyDoc.getRootElement();
        String version = root.getAttributeValue(SchemaStringConstants.SCHEMA_VERSION);
        if (version == null) {
            throw new ResourceLoadingException(root.getQualifiedName(), I18n.get("GUI", "Policy.NoSchemaVersion"));
        }
        addStartingSchema(new ResourceLoaderMemento(null, schemaDataStore.getSchemaUrl(root.getNamespaceURI(), version)));
    }

    protected void addStartingSchema(ResourceLoaderMemento memento) {
        startingSchemas.add(memento);
    }

    /**
     * Loads the schema at the memento's URL, its strings, and the schemas it includes or imports.
     *
     * @param parent the memento of the including schema, or null
     * @param name   the name of the schema, for messages
     * @return the memento, holding the loaded schema
     */
    protected ResourceLoaderMemento loadSchema(ResourceLoaderMemento parent, String name, ResourceLoaderMemento memento)
            throws ResourceLoadingException {
        URL url = memento.getUrl();
        synchronized (loadedUrls) {
            if (!loadedUrls.add(url.toString())) {
                return memento;
            }
        }
        InputStream stream = schemaDataStore.openStream(url);
        try {
            memento.setDocument(XmlUtil.parse(stream));
        } catch (JDOMException e) {
            throw new ResourceLoadingException(name, e.getMessage(), e);
        } catch (IOException e) {
            throw new ResourceLoadingException(name, e.getMessage(), e);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                logger.log(Level.FINE, "cannot close " + url, e);
            }
        }
        Element schema = memento.getDocument().getRootElement();
        loadSchemaStrings(url, schema);
        for (Iterator i = schema.getChildren().iterator(); i.hasNext();) {
            Element child = (Element) i.next();
            String location = child.getAttributeValue(SchemaStringConstants.SCHEMA_LOCATION);
            if (location != null && SchemaStringConstants.XSD_NAMESPACE_URI.equals(child.getNamespaceURI())
                    && (child.getName().equals(SchemaStringConstants.INCLUDE) || child.getName().equals(SchemaStringConstants.IMPORT))) {
                ResourceLoaderMemento included;
                try {
                    included = new ResourceLoaderMemento(memento, new URL(url, location));
                } catch (MalformedURLException e) {
                    throw new ResourceLoadingException(location, e.getMessage(), e);
                }
                memento.addChild(loadSchema(memento, location, included));
            }
        }
        return memento;
    }

    private void loadSchemaStrings(URL schemaUrl, Element schema) {
        String path = schemaUrl.toString();
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return;
        }
        try {
            InputStream stream = new URL(path.substring(0, dot) + ".properties").openStream();
            try {
                Properties strings = new Properties();
                strings.load(stream);
                I18n.addSchemaStrings(schema, strings);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            logger.log(Level.FINE, "no strings beside " + schemaUrl);
        }
    }

    /**
     * @return the loaded schemas, customized by the plugin context's customizer
     */
    public SchemaSet getSchemaSet() throws ResourceLoadingException {
        SchemaSet schemaSet = new SchemaSet(pluginContext.getCustomizer());
        synchronized (loadedUrls) {
            loadedUrls.clear();
        }
        ResourceLoaderMemento[] mementos = getStartingSchemas();
        for (int i = 0; i < mementos.length; i++) {
            addSchemas(schemaSet, mementos[i]);
        }
        return schemaSet;
    }

    private static void addSchemas(SchemaSet schemaSet, ResourceLoaderMemento memento) {
        if (memento.getDocument() != null) {
            schemaSet.addSchema(memento.getDocument());
        }
        for (Iterator i = memento.getChildren().iterator(); i.hasNext();) {
            addSchemas(schemaSet, (ResourceLoaderMemento) i.next());
        }
    }

    private static String getFileName(URL url) {
        String path = url.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Resolves a location against the root of the schema data store.
     */
    public String convertRelativeToUrl(String relativeUrl) {
        try {
            return new URL(schemaDataStore.getRootUrl(), relativeUrl).toString();
        } catch (Exception e) {
            logger.log(Level.FINE, "cannot resolve " + relativeUrl, e);
            return relativeUrl;
        }
    }
}
