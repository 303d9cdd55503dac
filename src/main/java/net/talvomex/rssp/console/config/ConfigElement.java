package net.talvomex.rssp.console.config;

import org.jdom.Element;

/**
 * A typed value of the console configuration, stored as an XML element under its key.
 */
public interface ConfigElement {

    /**
     * @return the XPath of the element in the configuration document.
     */
    public String getKey();

    /**
     * Takes its values from the element found under the key.
     * @param element the element, or null when the configuration holds none.
     * @return the loaded config element.
     */
    public ConfigElement load(Element element);

    /**
     * @return the element that represents the values to save under the key.
     */
    public Element store();
}
