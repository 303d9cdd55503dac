package net.talvomex.rssp.server.health.io;

import java.io.File;
import java.util.List;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.server.ServerUtils;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The XML file that keeps the health check thresholds users changed: a "thresholds" root with
 * one "component" element per component id, holding one "triggerContext" element per check key.
 * The file lives in the configuration directory (iss.config.dir).
 */
public abstract class XMLHealthCheckThresholdPersistenceBase
{
    private static Logger logger = Logger.getLogger(XMLHealthCheckThresholdPersistenceBase.class);

    protected String filename;

    protected XMLHealthCheckThresholdPersistenceBase(String filename)
    {
        this.filename = filename;
    }

    /**
     * The path of the persistence file in the configuration directory; the bare name when that
     * directory is not configured.
     */
    protected String constructPersistenceFilename(String name)
    {
        try {
            return ServerUtils.getConfigurationProperty("iss.config.dir") + File.separator + name;
        } catch (ConfigBundleException ex) {
            logger.error("Could not load config bundle: " + ex);
            return name;
        }
    }

    /**
     * @return the stored document, or null when the file is missing or cannot be read
     */
    protected Document readDocumentFromPersistance()
    {
        File file = new File(constructPersistenceFilename(filename));
        if (!file.exists()) {
            return null;
        }
        try {
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return builder.build(file);
        } catch (Exception e) {
            logger.error("Could not read threshold persistence file " + file, e);
            return null;
        }
    }

    /**
     * @return the component element with the given id, or null
     */
    protected Element getComponentElement(Document doc, int id)
    {
        for (Element element : (List<Element>) doc.getRootElement().getChildren("component")) {
            if (String.valueOf(id).equals(element.getAttributeValue("id"))) {
                return element;
            }
        }
        return null;
    }

    /**
     * @return the triggerContext element of the check key under the component, or null
     */
    protected Element getCheckElement(Document doc, int id, String key)
    {
        Element component = getComponentElement(doc, id);
        if (component == null) {
            return null;
        }
        for (Element element : (List<Element>) component.getChildren("triggerContext")) {
            if (key.equals(element.getAttributeValue("key"))) {
                return element;
            }
        }
        return null;
    }
}
