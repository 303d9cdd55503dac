package net.talvomex.gui.table.filter;

import org.jdom.Element;

/**
 * A generic data filter.
 * 
 */
public interface Filter {

	/**
	 * Returns the view name of the {@link FilterUI} for this <code>Filter</code>.
	 * @return the view name of the corresponding <code>FilterUI</code>
	 */
	String getFilterViewName();
	
	/**
	 * Returns whether the given object will be filtered out or not.
	 * 
	 * @param data
	 *            the data to check for filtering
	 * @return true, if the data will be filtered
	 */
	boolean filter(Object data);
	
	/**
	 * Persists the <code>Filter</code> to an {@link Element}.
	 * @return the element that reflects the state of the filter
	 */
	Element toElement();

}
