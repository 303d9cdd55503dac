package net.talvomex.gui.table.filter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * This class holds information related to a filter table's filter state.
 * It holds a collection of criterion of which each criterion holds information
 * on the filter name, the operator, and the value(s).
 */
public class FilterViewState {


    // Instance Members
    // -----------------------------------------------------------------------

    Map filters;


    // Public
    // -----------------------------------------------------------------------
    public FilterViewState(Map filters) {
        // The map is kept by reference, and toElement writes whatever it holds when called.
        this.filters = filters;
    }
    
    public FilterViewState(FilterModel model, Element element) throws Exception {
        this.filters = new HashMap();
        List filterElementList = element.getChildren("filter");
        Iterator it = filterElementList.iterator();
        while (it.hasNext()){
        	Element filterElement = (Element)it.next();
        	 // Each filter is keyed by its view name, so two elements with the same name keep only
        	 // the last one.
        	 Filter filter = model.restoreFilterFromElement(filterElement);
        	 filters.put(filter.getFilterViewName(), filter);
        }
    }
    
    public Map getFilters(){
    	return filters;
    }

    /**
     * Creates and returns an XML element holding information related
     * to a filter table's filter criterion.  Each criterion holds
     * information on the filter name, the operator, and the values.
     * 
     * @return An <code>Element</code> for a filter table.
     */
    public Element toElement() {
        Element filtersElement = new Element("filters");
        // HashMap gives no order, so filters may be written in a different order each time;
        // restoring by name does not depend on it.
        Iterator it = filters.values().iterator();
        while (it.hasNext()){
        	Filter filter = (Filter)it.next();
        	Element filterElement = (filter).toElement();
        	filtersElement.addContent(filterElement);
        }
        return filtersElement;
    }

   
}
