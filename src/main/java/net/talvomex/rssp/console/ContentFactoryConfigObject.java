package net.talvomex.rssp.console;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.console.config.ConfigElement;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Handles the loading of content controller factories and related resources.
 */

public class ContentFactoryConfigObject implements ConfigElement {

    /**
     * Log4j reference.
     */

    private static final Logger log = Logger.getLogger(ContentFactoryConfigObject.class);

    /**
     * the classloader to be used
     */

    private ClassLoader classLoader;

    /**
     * the map of content controller factories
     */

    private Map factoryMap;

    /**
     * Constructor.
     *
     * @param aClassLoader the classloader to be used
     * @param factoryMap map of content controller factories, filled by load
     */

    public ContentFactoryConfigObject(final ClassLoader aClassLoader, final Map factoryMap) {
        this.classLoader = aClassLoader;
        this.factoryMap = factoryMap;
    }

    /**
     * The config key.
     * @return the config key, which must be targeted to this location
     */

    public String getKey() {
        return "/iss/console/base";
    }

    /**
     * Load the object into memory from the xml tree.
     * @param element the base classes configuration element
     * @return The fully loaded configuration object
     */

    public ConfigElement load(final Element element) {
        // Each content-factory child names a factory class, which must have a public constructor
        // taking the jdom Element.
        final java.util.List factories = element.getChildren("content-factory");
        final Iterator i = factories.iterator();
        while (i.hasNext()) {
            final Element current = (Element)i.next();
            final String classname = current.getAttributeValue("class");
            try {
                // Any failure loading or building a factory is logged as fatal and skipped, so the
                // other factories still load.
                final Class factoryClass = loadClass(classname);

                final Class[] parameterTypes = new Class[]{org.jdom.Element.class};
                final Object[] initArgs = new Object[]{current};

                final ContentControllerFactory factory = (ContentControllerFactory)factoryClass.getConstructor(
                        parameterTypes).newInstance(initArgs);
                // A factory registered under the same class name replaces the earlier entry.
                factoryMap.put(factory.getFactoryName(), factory);
            } catch (Exception e) {
                log.fatal(e.getMessage(), e);
            }
        }

        return this;
    }

    private Class loadClass(final String classname) throws ClassNotFoundException {
        Class result;
        // A null loader falls back to Class.forName, which uses this class's own loader.
        if (classLoader != null) {
            result = classLoader.loadClass(classname);
        } else {
            result = Class.forName(classname);
        }
        return result;
    }

    /**
     * Get the Element as an xml tree.
     * @return always null
     */

    public Element store() {
        return null;
    }
}
