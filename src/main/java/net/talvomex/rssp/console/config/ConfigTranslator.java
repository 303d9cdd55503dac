package net.talvomex.rssp.console.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Translates the old console properties into the console XML format. The values are written
 * into a copy of the skeleton console XML at the paths that PropertyToXMLMap gives for their
 * keys; deprecated and unknown keys are left out.
 */
public class ConfigTranslator {

    private static final Logger trace = Logger.getLogger(ConfigTranslator.class);

    private ConfigBundle properties;

    public ConfigTranslator(ConfigBundle properties) {
        this.properties = properties;
    }

    /**
     * Writes the translated configuration.
     * @param xmlFile the console XML file to write.
     * @param overwrite whether an existing file is replaced; if false, an existing file is kept.
     */
    public void generateXMLPropertyFile(File xmlFile, boolean overwrite) throws IOException {
        if (xmlFile.exists() && !overwrite) {
            trace.info(xmlFile + " exists, not translating the old console properties");
            return;
        }
        ConfigXMLBundle xmlConfig = new ConfigXMLBundle();
        try {
            xmlConfig.load(ConfigXMLBundle.class.getResourceAsStream("skeleton_console.xml"));
        } catch (ConfigBundleException e) {
            throw new IOException(e.getMessage());
        }
        PropertyToXMLMap map = PropertyToXMLMap.getInstance();
        for (Iterator i = properties.keys().iterator(); i.hasNext();) {
            String key = (String) i.next();
            String path = (String) map.get(key);
            String value = properties.getConfigProperty(key);
            if (path == null) {
                trace.warn("Unknown console property " + key + " not translated");
            } else if (!PropertyToXMLMap.DEPRECATED.equals(path) && value != null) {
                if (map.hasReader(path)) {
                    Element listElement = XmlUtil.getByPath(xmlConfig.rootElement, path);
                    if (listElement != null) {
                        XmlUtil.setElement(xmlConfig.rootElement, path, new GenericPropertyList(listElement).populate(value));
                    }
                } else {
                    xmlConfig.setConfigProperty(path, value);
                }
            }
        }
        OutputStream os = new FileOutputStream(xmlFile);
        try {
            xmlConfig.store(os);
        } catch (ConfigBundleException e) {
            throw new IOException(e.getMessage());
        } finally {
            os.close();
        }
    }
}
