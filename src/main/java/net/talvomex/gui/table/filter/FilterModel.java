/*
 * Keeps the FilterUIs registered under their names in insertion order, and separately the active
 * filters keyed by the same view names. saveFilterUI rebuilds the active filters from every
 * enabled UI and notifies listeners before and after. loadFilterUI pushes the active filters back
 * into the UIs, the opposite direction. getState and restoreState snapshot and replace the active
 * filter map.
 */
package net.talvomex.gui.table.filter;

import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.event.EventListenerList;

import org.jdom.Element;

public class FilterModel {
	
	/**
	 * FilterUIs by name; the LinkedHashMap keeps registration order when iterating.
	 */
	Map filterColumnMap = new LinkedHashMap();
	/**
	 * Active filters only; an empty map means no filtering is on.
	 */
	Map filters = new HashMap();
	
	EventListenerList listeners = new EventListenerList();
	
	public void addFilterUI(FilterUI filterUI) {
		filterColumnMap.put(filterUI.getName(), filterUI);
	}
	
	public FilterUI getFilterUI(String filterViewName) {
		return (FilterUI)filterColumnMap.get(filterViewName);
	}
	
	public Collection getAllFilterUIs(){
		return filterColumnMap.values();
	}

	/**
	 * Each UI is given its active filter, or null when no filter is active under its name.
	 */
	public void loadFilterUI() {
		for(Iterator it = filterColumnMap.values().iterator(); it.hasNext(); ){
			FilterUI filterUI = (FilterUI)it.next();
			Filter filter = getFilter(filterUI.getName());
			if(filter != null){
				filterUI.setFilter(filter);
			}else{
				filterUI.setFilter(null);
			}
		}		
	}


	public void saveFilterUI() {
		// Fired before clearing, so listeners still see the old filters; filterChanged follows
		// once the map is rebuilt.
		fireFilterChangeRequested();
		filters.clear();
		for(Iterator i = filterColumnMap.values().iterator(); i.hasNext(); ){
			FilterUI filterUI = (FilterUI)i.next();
			if (filterUI.isFilterEnabled()){
				filters.put(filterUI.getName(), filterUI.getFilter());
			}
		}
		fireFilterChanged();
	}
		
	public Iterator getAllFilters(){
		return filters.keySet().iterator();
	}
	
	public Filter getFilter(String viewName){
		return (Filter)filters.get(viewName);
	}
	
	
	public FilterViewState getState() {
		// Copies the map, so a later save or clear leaves the snapshot unchanged.
		FilterViewState state = new FilterViewState((new HashMap(filters)));
		return state;
	}
	
	public void restoreState(FilterViewState state){
		filters = state.getFilters();
	}
	
	public void addFilterModelListener(FilterModelListener listener){
		listeners.add(FilterModelListener.class, listener);
	}
	
	public void removeFilterModelListener(FilterModelListener listener){
		listeners.remove(FilterModelListener.class, listener);
	}
		
	protected void fireFilterChangeRequested(){
		EventListener[] l = listeners.getListeners(FilterModelListener.class);
		for (int i = 0; i < l.length; i++) {
			FilterModelListener listener = (FilterModelListener)l[i];
			listener.filterChangeRequested(this);
		}		
	}
	
	protected void fireFilterChanged(){
		EventListener[] l = listeners.getListeners(FilterModelListener.class);
		for (int i = 0; i < l.length; i++) {
			FilterModelListener listener = (FilterModelListener)l[i];
			listener.filterChanged(this);
		}		
	}
	
	
	/**
	 * The element's viewName attribute must name a registered FilterUI, which parses the rest of
	 * the element.
	 */
	public Filter restoreFilterFromElement(Element filterElement) throws Exception {
		String viewName = filterElement.getAttributeValue("viewName");
		FilterUI ui = getFilterUI(viewName);
		Filter filter = ui.restoreFilter(filterElement);
		return filter;
	}

	public void clear() {
		filters.clear();
	}
	
	public boolean areFiltersEnabled(){
		return !filters.isEmpty();
	}
}
