package net.talvomex.rssp.console.config;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * A XML config bundle that provides configurable and modifiable
 * application settings in a linear xpath like configuration. The bundle
 * controls the loading and storing to the file system from which it was loaded.<p>
 *
 * This xml bundle uses a skeleton properties file as it's default initial set of
 * values. Any keys missing within the bundle will attempt to use a similar key within
 * its default and will add the value to itself.
 *
 * @see <a href="skeleton_console.xml">skeleton_console.xml</a>
 */
public class ConfigXMLBundle implements ConfigBundle, Serializable {


	private static final Logger log = Logger.getLogger(ConfigXMLBundle.class);

	/**
	 * A reference to the loaded properties file.
	 */
	protected Element rootElement;

    /**
	 * A reference to the loaded default skeleton properties file.
	 */
	protected Element skeletonRootElement;

	/**
	 * Unimplemented method for interface ConfigBundle. 
	 * @see net.talvomex.rssp.config.ConfigBundle#keys()
	 * @deprecated this method is not used and is not implemented for this
	 * class.
	 */
	public Set keys() {
		throw new IllegalStateException("Method not supported");
	}

	/**
	 * Return the String representation of the value for the given key.
	 * If the key is not found, then the value this method returns will be
     * the value found in the skeleton properties, which is also added to
     * the properties.
	 *
	 * @return String the value for the given key.
	 */
	public String getConfigProperty(String key) {
		try {
		    // Lookup runs against the loaded document first; the skeleton is consulted only when
		    // the key yields nothing there.
		    String configValue = getConfigProperty(key,rootElement.getDocument());
            if (configValue == null)
            {
                String skeletonValue = getConfigProperty(key,skeletonRootElement.getDocument());
                if (skeletonValue != null)
                {
                    try
                    {
                        // A skeleton value found for a missing key is copied into the loaded
                        // document, so a later store writes it out and the next lookup no longer
                        // falls back.
                        insertMissingAttribute(key, skeletonValue);
                    } catch (JDOMException e) {
                        log.warn("Unable to insert missing attribute " + key + " [" + skeletonValue + "]");
                    }
                }
                // If insertion failed, the skeleton value is still returned; the caller sees the
                // same value either way.
                configValue = skeletonValue;
            }
            return configValue;
		} catch (JDOMException e)
		{
			// An invalid XPath key surfaces as an unchecked exception rather than a null value.
			throw new RuntimeException("Unable to retrieve value for key : " + key, e);
		}
	}

	/**
	 * Return the String representation of the value for the given key.
	 *
	 * @param key the qualifier within the property file as an XPath expression
	 * @param searchDocument the document to search
	 * @return the attribute value for the given key.
     * @throws JDOMException if the key is not a valid XPath expression
     */
    private String getConfigProperty(String key, Document searchDocument)
            throws JDOMException {
        XPath x = XPath.newInstance(key);
		Object o = x.selectSingleNode(searchDocument);
		if (o != null)
		{
			// The key must select an attribute node; a key selecting an element or text throws
			// ClassCastException here.
			return ((Attribute)o).getValue();
		}
		return null;
    }

    public List getConfigContentProperties(String key) {
        try {
            List values = getConfigContentProperties(key, rootElement.getDocument());
            // Fallback applies only when the key matches no element in the loaded document; an
            // element with empty content returns an empty list, not the skeleton's.
            if (values == null)
            {
                values = getConfigContentProperties(key,skeletonRootElement.getDocument());
            }
            return values;
        } catch (JDOMException e)
        {
            throw new RuntimeException("Unable to retrieve value for key : " + key, e);
        }
    }

    private List getConfigContentProperties(String key, Document searchDocument)
            throws JDOMException {
        XPath x = XPath.newInstance(key);
        Object o = x.selectSingleNode(searchDocument);
        if (o != null && o instanceof Element)
        {
            Element element = (Element)o;
            // Returns the element's live content list, so changes made to it by a caller alter the
            // loaded document.
            return element.getContent();
        }
        return null;
    }

	/**
	 * for a given key, check the original document and the skeleton document.  if the original
	 * document doesn't have a value, try the skeleton doc.
     * @param configElement the ConfigElement type that determines the value you are trying to retrieve, along
     * with the key that it is bound to.
     * @return a ConfigElement representing the value in the property file, corresponding to the key of the configElement
     */
	public ConfigElement loadConfigElement(ConfigElement configElement) {
	    try {
	        Element e = loadConfigElement(configElement,rootElement.getDocument());
	        if (e == null)
            {
                e = loadConfigElement(configElement,skeletonRootElement.getDocument());
            }
	        // If neither document has the key, load receives null, and whether that is accepted
	        // depends on the ConfigElement.
	        return configElement.load(e);
	    } catch (JDOMException e)
	    {
	        throw new IllegalStateException(e);
	    }
	}

    /**
     * using the key from the given configElement, retrieve the associated element from the
     * given search document
     * @param configElement the config element to retrieve
     * @param searchDocument the search document
     * @return the Element representing the data for this config element
     * @throws JDOMException error retreiving the key
     */
    private Element loadConfigElement(ConfigElement configElement, Document searchDocument)
            throws JDOMException {
        XPath x = XPath.newInstance(configElement.getKey());
        // A key selecting a non-element node throws ClassCastException.
        return (Element)x.selectSingleNode(searchDocument);
    }

	/**
	 * Return the value for the given default key if it does not exist
	 * in the properties file.
	 *
	 * @param key the qualifier within the property file
	 * @param defaultValue the default values if none is found in the properties
	 * @return the Object value for the given parameter
	 */
	public String getConfigProperty(String key, String defaultValue) {
		String val = getConfigProperty(key);
		// getConfigProperty has already tried the skeleton, so the default is only inserted when
		// both documents lack the key.
		if (val == null  && defaultValue != null) {
			try {
				insertMissingAttribute(key,defaultValue);
			} catch (JDOMException e)
			{
				log.warn("Unable to insert missing attribute " + key + " [" + defaultValue + "]");
			}
		}
		return (val == null) ? defaultValue : val; 
	}

	/**
	 * Set a single property
	 *
	 * @param key the qualifier within the property file
	 * @param value the Object value to insert into the properties
	 */
	public void setConfigProperty(String key, String value)
	{
		// Null is stored as an empty string, so the removal branch below is never reached.
		if (value == null) value = "";
        try {
            XPath xpath  = XPath.newInstance(key);
            Attribute attribute = (Attribute)xpath.selectSingleNode(rootElement.getDocument());
            if (attribute != null)
            {
                if (value != null)
                {
                    attribute.setValue(value);
                } else {
                    attribute.getParent().removeAttribute(attribute);
                }
            } else {
                log.warn(key + " does not exist, attempting to insert.");
                // A missing attribute is created along with any missing parent elements.
                insertMissingAttribute(key,value); 
            }
        } catch (JDOMException e) {
            throw new RuntimeException(e);
        }
    }

    private void insertMissingAttribute(String key, String value) throws JDOMException
    {
        int lastAtSymbolIndex = key.lastIndexOf("@");
        // Only keys with an "@" after the second character are inserted; other keys are silently
        // ignored.
        if (lastAtSymbolIndex > 1)
        {
            // The character before "@" is assumed to be the "/" separator, e.g. "/a/b/@c" gives
            // element key "/a/b" and attribute "c".
            String newKey = key.substring(0,lastAtSymbolIndex-1);
            String attribute = key.substring(lastAtSymbolIndex+1,key.length());
            insertMissingStructureForAttribute(newKey, attribute,value);
        }
    }

    /**
     * Creates any missing elements along the element key and sets the attribute on the
     * element the key points to.
     *
     * @param elementKey the xpath of the element holding the attribute
     * @param attributeKey the name of the attribute
     * @param value the attribute value
     * @throws JDOMException for use with XPath.newInstance(...) which can not be instantiated.
     */
    private void insertMissingStructureForAttribute(String elementKey, String attributeKey,
            String value) throws JDOMException {
        Object testElement = null;
        String parentKeyValue = elementKey;
        LinkedList elementQueue = new LinkedList();
        // Walks up the key until an existing ancestor is found, queuing the missing step names
        // deepest first; a key with no existing ancestor relies on getParentKeyValue eventually
        // producing one that matches.
        do 
        {
            String tempParent = XmlUtil.getParentKeyValue(parentKeyValue);
            XPath xpath = XPath.newInstance(parentKeyValue);
            testElement = xpath.selectSingleNode(rootElement.getDocument());
            if (testElement == null)
            {
                elementQueue.add(getKeyDiff(tempParent,parentKeyValue));
                parentKeyValue = tempParent;
            }
        } while (testElement == null);
        
        if (!elementQueue.isEmpty())
        {
            // Steps are taken from the queue's end, so the nearest missing step becomes the top of
            // the new branch and each later one nests inside it.
            Element insertElement = new Element(elementQueue.removeLast().toString());
            Element rootInsertElement = insertElement;
            while (!elementQueue.isEmpty())
            {
                Element tempElement = new Element(elementQueue.removeLast().toString());
                insertElement.addContent(tempElement);
                insertElement = tempElement;
            }
            XPath xpath = XPath.newInstance(parentKeyValue);
            Object o = xpath.selectSingleNode(rootElement.getDocument());
            // If the found ancestor is not an element, the new branch is never attached and the
            // lookup below finds nothing.
            if (o instanceof Element)
            {
                Element element = (Element)o;
                element.addContent(rootInsertElement);
            } 
        }
        XPath xpath = XPath.newInstance(elementKey);
        Element element = (Element)xpath.selectSingleNode(rootElement.getDocument());
        // Throws NullPointerException if the element still cannot be found after insertion.
        element.setAttribute(attributeKey,value);
    }

    /**
     * @param parent
     * @param child
     * @return the difference represented by the last XPATH element
     *  for the child key.
     */
    private String getKeyDiff(String parent, String child) {
        // Assumes child starts with parent plus a one-character separator, e.g. parent "/a" and
        // child "/a/b" give "b".
        return child.substring(parent.length()+1,child.length());
    }

	/**
	 * Set the value contained within the configElement to the root document as a
     * new Element to replace the old element for the key, or add it under the
     * parent of the key if none exists.
     *
	 * @param key the path of the element within the property file
	 * @param siteProperty the object representing an element within the property file
	 */
	public void setConfigObject(String key, ConfigElement siteProperty) {
		Element exists = XmlUtil.getByPath(rootElement,key); 
		if (exists == null)
		{
			// A new element goes under the key's parent; an existing one is replaced in place.
			XmlUtil.addElement(rootElement, XmlUtil.getParentKeyValue(key),siteProperty.store());
		} else {
			XmlUtil.setElement(rootElement,key,siteProperty.store());
		}
	}

	/**
	 * Follows the xpath key and adds the element stored by the given config element
	 * as a child of the element specified by the key.
	 *
	 * @param key the path to the lowest level element meaning the new element is added as an
	 *	child of that element
	 * @param siteProperty the config element to add
	 */
	public void addConfigObject(String key, ConfigElement siteProperty) {
		XmlUtil.addElement(rootElement, key, siteProperty.store());
	}

	/**
	 * Removing a property is not supported.
	 * @param key the property to remove
	 * @return never returns, always throws an IllegalStateException
	 */
	public String removeConfigProprety(String key)
	{
		throw new IllegalStateException("Method not supported");
	}

	/**
	 * Return the int value of the parameter key within the property file. If
	 * no such property value is found or is not parsable as an int, then
	 * the default value is used. The result is limited to min and max.
	 *
	 * @param key the key to look up within the properties
	 * @param min the minimum value for which the int can be returned
	 * @param max the maximum value for which the int can be returned
	 * @param defaultValue the default value to use if none is found
	 * @return the int representation of the property
	 */
	public int getConfigPropertyInt(String key, int min, int max, int defaultValue) {
		int result = defaultValue;
		String str = getConfigProperty(key);
		// An empty or unparsable value falls back to defaultValue, which is still clamped.
		if (str != null && ! str.equals(""))
		{
			try {
				result = Integer.parseInt(str);
			} catch (NumberFormatException nfe)
			{
				// intentionally left blank
			}
		}
		// Min is applied before max, so when min exceeds max the result is always max.
		if (result < min) { result = min; }
		if (result > max) { result = max; }
		return result;
	}

	/**
	 * For the ConsoleConfigXMLBundle alone, getProperties is not implemented.
	 * @deprecated this method is not used and is not implemented for this 
	 * class.
	 * @return will throw an IllegalStateException
	 */
	public Properties getProperties() {
		throw new IllegalStateException("Method not supported");
	}

	public void load(InputStream is) throws IOException,
			ConfigBundleException {
		try {
			rootElement = XmlUtil.parse(is).getRootElement();
			// The skeleton is reread on every load, after the main document has parsed.
			loadSkeleton();
		} catch (JDOMException e)
		{
			log.error(e.getMessage(), e);
			throw new IOException(e.getMessage());
		}
	}

	public void store(OutputStream os) throws IOException,
			ConfigBundleException {
			// Output is always encoded as UTF-8 regardless of platform default.
			os.write(XmlUtil.output(rootElement).getBytes("UTF-8"));
	}

    protected void loadSkeleton() throws IOException, JDOMException {
        // The skeleton is read relative to this class's package on the classpath.
        BufferedInputStream xmlIs = new BufferedInputStream(getClass().getResourceAsStream("skeleton_console.xml"));
        skeletonRootElement =  XmlUtil.parse(xmlIs).getRootElement();
        
    }

}
