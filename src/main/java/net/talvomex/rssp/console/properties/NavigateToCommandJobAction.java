/*
 * Opens a properties tab limited to command job property sheets, with an optional filter preset on
 * them. actionPerformed first prunes the controller's list of sheet navigation objects in place.
 * It then wraps what remains with the focused context and current site. Each remaining sheet gets
 * a filter view state built from the MultiChoiceFilter, and the result opens in a new tab.
 */
package net.talvomex.rssp.console.properties;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;

import net.talvomex.gui.table.filter.FilterTableViewState;
import net.talvomex.gui.table.filter.FilterViewState;
import net.talvomex.gui.table.filter.MultiChoiceFilter;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.CommandJobPropertySheetNavObject;
import net.talvomex.rssp.entity.ImageManager;

public class NavigateToCommandJobAction extends BlockableTabAppAction {
	
	PropertyContainerController controller;
	/**
	 * May be null. In that case each sheet gets a state built from an empty filter map.
	 */
	MultiChoiceFilter filter;
	
	public NavigateToCommandJobAction(String name, TabContext context, PropertyContainerController aController, MultiChoiceFilter filter) {
		super(I18n.getInstance().getI18n(name), 
				ImageManager.getInstance().getSmallIcon(ImageManager.ICON_PROPERTIES), context);
		this.filter = filter;
		controller = aController;
		putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
	}

	public void actionPerformed(ActionEvent e) {
		// remove the non-command job property sheets
		List propertySheetNavObjects = controller.getPropertySheetNavObjects();
		// The loop runs backwards so a removal does not shift the indices still to be visited. For
		// example, with [A, B (command job), C]: i=2 removes C, i=1 keeps B, and i=0 removes A.
		for (int i=propertySheetNavObjects.size()-1; i>-1; i--) {
			PropertySheetNavObject propNavObj = (PropertySheetNavObject)
					propertySheetNavObjects.get(i);
			if (!(propNavObj instanceof CommandJobPropertySheetNavObject)) {
				// Removes entries from the list the controller returned; this method makes no copy
				// of its own.
				propertySheetNavObjects.remove(i);
			}
		}
		// create, configure, and navigate to the properties navigation object
		PropertiesNavObject properties = new PropertiesNavObject(PropertiesContentControllerFactory.class.getName(), 
				propertySheetNavObjects, controller.getFocusedContext(), context.getCurrentSite());
		for (int i=0; i<propertySheetNavObjects.size(); i++) {
			PropertySheetNavObject propNavObj = (PropertySheetNavObject)propertySheetNavObjects.get(i);
			// After the pruning above, every element is a command job sheet, so the selected index
			// ends at the last position. With two sheets it ends at 1.
			if (propNavObj instanceof CommandJobPropertySheetNavObject) {
				properties.setSelectedPropertyIndex(i);
				CommandJobPropertySheetNavObject commandJobSheet = (CommandJobPropertySheetNavObject)propNavObj;
	       		// Each sheet gets its own map, keyed by the filter's view name.
	       		HashMap map = new HashMap();
	    		if (filter != null) (map).put(filter.getFilterViewName(), filter);
	    		commandJobSheet.setState( new FilterTableViewState( new FilterViewState(map), null));
			}
		}
		context.navigateInNewTab(properties, true);
	}
}
