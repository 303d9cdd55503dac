package net.talvomex.cpe;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ComplexTypeCustomizer;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.schema.SchemaSet;
import net.talvomex.cpe.schema.SchemaStringConstants;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jdom.xpath.XPath;

/**
 * What the parts of one editor share: its resource loader, the support objects its host
 * registers (for example "managementContext"), the schema customizer, and the other policies and
 * support documents the edited policy refers to.
 */
public class PluginContext {

    private static final Logger logger = Logger.getLogger(PluginContext.class.getName());

    private final AbstractResourceLoader resourceLoader;
    private final Map supportObjects = new HashMap();
    private final Map externalPanels = new LinkedHashMap();
    private final List refreshListeners = new ArrayList();
    private ComplexTypeCustomizer customizer;
    private Policy policy;

    public PluginContext(AbstractResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    public AbstractResourceLoader getResouceLoader() {
        return resourceLoader;
    }

    public void registerSupportObject(String name, Object supportObject) {
        synchronized (supportObjects) {
            supportObjects.put(name, supportObject);
        }
    }

    /**
     * @return the support object registered under the name, or null
     */
    public Object loadSupportObject(String name, Object[] params) throws IOException {
        synchronized (supportObjects) {
            return supportObjects.get(name);
        }
    }

    public void setCustomizer(ComplexTypeCustomizer customizer) {
        this.customizer = customizer;
    }

    public ComplexTypeCustomizer getCustomizer() {
        return customizer;
    }

    /**
     * @return the edited policy, once it is loaded
     */
    public Policy getPolicy() {
        return policy;
    }

    void setPolicy(Policy policy) {
        this.policy = policy;
    }

    private static String key(PolicyDescriptor descriptor) {
        return descriptor.getNamespace() + " " + descriptor.getSchemaVersion();
    }

    /**
     * @return the panel of another policy the edited one refers to, loaded once through the support
     * document store; null if there is none
     */
    public CpePanel loadExternalPolicy(PolicyDescriptor descriptor) throws IOException, ResourceLoadingException {
        synchronized (externalPanels) {
            CpePanel panel = (CpePanel) externalPanels.get(key(descriptor));
            if (panel != null) {
                return panel;
            }
        }
        CpePanel panel = resourceLoader.getSupportDocumentDataStore().loadCpePanel(descriptor, this,
                new NullCpePanelProgressTracker(), resourceLoader.getStartupParameters());
        if (panel != null) {
            synchronized (externalPanels) {
                externalPanels.put(key(descriptor), panel);
            }
        }
        return panel;
    }

    public Collection getExternalPanels() {
        synchronized (externalPanels) {
            return new ArrayList(externalPanels.values());
        }
    }

    /**
     * @return a support document of the support document store, or null if there is none
     */
    public Document loadSupportDocument(String documentName, Object[] params) throws IOException {
        InputStream stream = resourceLoader.getSupportDocumentDataStore().load(documentName, params);
        if (stream == null) {
            return null;
        }
        try {
            return XmlUtil.parse(stream);
        } catch (org.jdom.JDOMException e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            stream.close();
        }
    }

    /**
     * Forgets the described policy, which has changed, so it is loaded again when next needed, and
     * tells the views.
     */
    public void refresh(PolicyDescriptor descriptor) {
        synchronized (externalPanels) {
            externalPanels.remove(key(descriptor));
        }
        List listeners;
        synchronized (refreshListeners) {
            listeners = new ArrayList(refreshListeners);
        }
        ChangeEvent event = new ChangeEvent(descriptor);
        for (Iterator i = listeners.iterator(); i.hasNext();) {
            ((ChangeListener) i.next()).stateChanged(event);
        }
    }

    public void addRefreshListener(ChangeListener listener) {
        synchronized (refreshListeners) {
            refreshListeners.add(listener);
        }
    }

    public void removeRefreshListener(ChangeListener listener) {
        synchronized (refreshListeners) {
            refreshListeners.remove(listener);
        }
    }

    /**
     * @return the values a reference type (see SchemaStringConstants) selects: from a support
     * document (cpe:referenceDocument), another policy (cpe:referenceNamespace and
     * cpe:referenceSchemaVersion) or else the edited policy itself
     */
    public List getReferencedValues(Element definition) {
        String path = SchemaSet.getCpeAttribute(definition, SchemaStringConstants.CPE_REFERENCE_PATH);
        String namespace = SchemaSet.getCpeAttribute(definition, SchemaStringConstants.CPE_REFERENCE_NAMESPACE);
        String version = SchemaSet.getCpeAttribute(definition, SchemaStringConstants.CPE_REFERENCE_SCHEMA_VERSION);
        String documentName = SchemaSet.getCpeAttribute(definition, SchemaStringConstants.CPE_REFERENCE_DOCUMENT);
        try {
            Document document = null;
            if (documentName != null) {
                document = loadSupportDocument(documentName, new Object[]{String.valueOf(namespace), String.valueOf(version)});
            } else if (namespace != null) {
                CpePanel panel = loadExternalPolicy(new PolicyDescriptor(namespace, version, null));
                document = panel != null ? panel.getPolicyDomPolicy().getDocument() : null;
            } else if (policy != null) {
                document = policy.getDocument();
            }
            if (document == null || path == null) {
                return Collections.EMPTY_LIST;
            }
            XPath xpath = XPath.newInstance(path);
            for (Element scope = definition; scope != null; scope = scope.getParentElement()) {
                for (Iterator i = scope.getAdditionalNamespaces().iterator(); i.hasNext();) {
                    Namespace declared = (Namespace) i.next();
                    xpath.addNamespace(declared);
                }
            }
            List values = new ArrayList();
            for (Iterator i = xpath.selectNodes(document).iterator(); i.hasNext();) {
                Object node = i.next();
                String value = node instanceof Attribute ? ((Attribute) node).getValue()
                        : node instanceof Element ? ((Element) node).getTextTrim()
                        : node instanceof Text ? ((Text) node).getTextTrim() : String.valueOf(node);
                if (!values.contains(value)) {
                    values.add(value);
                }
            }
            return values;
        } catch (Exception e) {
            logger.log(Level.WARNING, "cannot read the values of " + path, e);
            return Collections.EMPTY_LIST;
        }
    }
}
