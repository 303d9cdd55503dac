/*
 * Callbacks a FilterModel sends before and after replacing its filters.
 */
package net.talvomex.gui.table.filter;

import java.util.EventListener;

public interface FilterModelListener extends EventListener {
	
	public void filterChangeRequested(FilterModel model);
	
	public void filterChanged(FilterModel model);

}
