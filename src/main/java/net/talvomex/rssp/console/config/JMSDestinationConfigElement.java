package net.talvomex.rssp.console.config;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * The ConfigElement responsible for reading the configured JMS destinations.
 */
public class JMSDestinationConfigElement implements ConfigElement{

    ArrayList<String> destinations = new ArrayList<String>();

    /**
     * The const Destination element.
     */
    private final static String DESTINATION_ELEMENT = "destination";

    /* (non-Javadoc)
      * @see ConfigElement#getKey()
      */
    public String getKey() {
        return "/iss/console/jms/jms-destinations";
    }

    /* (non-Javadoc)
      * @see ConfigElement#load(org.jdom.Element)
      */
    public ConfigElement load(Element element) 
	{
        // A null element yields an empty list rather than an error.
        if (element != null) {
            List children = element.getChildren(DESTINATION_ELEMENT);
			for (int i = 0; i < children.size(); i++) {
				Element child = (Element) children.get(i);
                // A destination without a value attribute adds null.
                String value = child.getAttributeValue("value");
                // Repeated loads append, so destinations accumulate.
                destinations.add(value);
			}
        }
		return this;
    }

    /**
     * Gets the destinations.
     *
     * @return ArrayList the destinations
     */
    public ArrayList<String> getDestinations () {
        return destinations;
    }

    /* (non-Javadoc)
      * @see ConfigElement#store()
      */
    public Element store() 
	{
		throw new UnsupportedOperationException("store new destination is not supported.");
    }
}
