/*
 * Holds the portlet entries of a summary configuration. load keeps the given element and indexes
 * each of its "available" children by its "name" attribute. The names come back sorted by the
 * I18nListCellRenderer comparator, and single entries are looked up by name. store builds a new
 * "portlets" element from copies of the loaded element's children, not from the map.
 */
package net.talvomex.rssp.console;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.console.config.ConfigElement;

import org.jdom.Element;

/**
 * Config element holding the available summary portlets.
 */
public class PortletsInternalConfigElement implements ConfigElement
{
	private static final String PORTLETS = "portlets";
	private static final String AVAILABLE = "available";
	private static final String SELECTED  = "selected";
	private static final String NAME      = "name";
	private static final String ORDINAL   = "ordinal";
	public static final String CLASS      = "class";

	Map availablePortlets = new HashMap();
	Element element;
    
	public String getKey() 
	{
		return "/iss/console/summary/portlets";
	}
    
	public List getAvailablePortletNames() 
	{
		return sortAvailablePortlets();
	}
	
    /**
     * Sort list of available portlets in i18n order.
     *
     * @return Collection availablePortlets, sorted in i18n order.
     */
    private List sortAvailablePortlets()
    {
        // The keys are copied into a new list so that sorting never reorders or changes the map's
        // own key set.
        ArrayList portletList = new ArrayList((Collection) availablePortlets.keySet());
        
        // Sort according to the current locale.
        Collections.sort(portletList, new I18nListCellRenderer());
        
        return portletList;
    }
        
	public Element getPortletElement(String portletName) 
	{
		return (Element) availablePortlets.get(portletName);
	}

	public ConfigElement load(Element element) 
	{   
		this.element = element;
		// A null element leaves the map empty, and store() then writes no portlets.
		if (element != null) 
		{
			parseAvailablePortlets(element);
		}
		return this;
	}

	private void parseAvailablePortlets(Element element) 
	{   
		List children = element.getChildren(AVAILABLE);
		for(int i = 0; i < children.size(); i++) 
		{
			Element child = (Element) children.get(i);
			String name = child.getAttributeValue(NAME);
			// When two children share a name, the later one replaces the earlier in the map, but
			// store still writes both.
			availablePortlets.put(name, child);
		}
	}

	public Element store() {
		Element portlets = new Element(PORTLETS);
		Collection c = getDetachedAvailablePortlets();
		portlets.setContent(c);
		return portlets;
	}
	
	private Collection getDetachedAvailablePortlets() {
		if (element == null)
		{
			return new ArrayList();
		}
		List children = element.getChildren(AVAILABLE);
		Collection detachedChildren = new ArrayList(children.size());
		for (Iterator it = children.iterator(); it.hasNext();)
		{
			Element child = (Element) it.next();
			detachedChildren.add(((Element) child.clone()).detach());
		}
		
		return detachedChildren;
	}
}
