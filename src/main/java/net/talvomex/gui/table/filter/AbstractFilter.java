/*
 * Base for filters that stores the name of the filter UI view and saves it as the viewName
 * attribute of a filter element.
 */
package net.talvomex.gui.table.filter;

import org.jdom.Element;

/**
 * Abtract base class for <code>Filter</code>s, for XML persitence purposes.
 * 
 */
public abstract class AbstractFilter implements Filter {

	String filterViewName;

	protected AbstractFilter(final String filterViewName) {
		this.filterViewName = filterViewName;
	}
	
	public AbstractFilter(final Element element) {
		// Reads back the attribute that toElement writes.
		this.filterViewName = element.getAttributeValue("viewName");
	}

	public String getFilterViewName() {
		return filterViewName;
	}
	
	public Element toElement() {
		final Element filterElement = new Element("filter");
		filterElement.setAttribute("viewName", filterViewName);
		return filterElement;
	}
}
