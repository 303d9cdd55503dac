package net.talvomex.rssp.console.ticketing;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;

import net.talvomex.gui.table.FixedValueCellRenderer;
import net.talvomex.gui.table.filter.FilterTable;
import net.talvomex.gui.table.filter.MultiChoiceFilterUI;
import net.talvomex.rssp.console.FilterFactory;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.ticketing.service.entity.TicketDetail;

/**
 * Base class for tabbed panels that shows a ticket and can
 * put data to multiple sources.
 */
public abstract class SingleTicketSourcePanel extends JPanel { 
/*************************************************************************************/
/** instance data */
/** A reference to our tab context */
protected TabContext tabContext;

/** The title of this panel */
protected String title;

/** The ticket object whose info is being used to populate this panel. */
protected TicketDetail ticket;

/** The table widget showing the source information */
protected FilterTable table;

/*************************************************************************************/
/** Constructors */

public SingleTicketSourcePanel (TabContext context, TicketDetail ticket, String title) {
	// Fields are set before init() runs, because createNorthPanel reads the title and subclasses'
	// createTablePanel may read the context or ticket.
	this.tabContext = context;
	this.ticket = ticket;
	this.title = title;
	
	// init() is called from the constructor, so a subclass's createTablePanel runs before that
	// subclass's own field initializers and constructor body have run.
	init();
}

/*************************************************************************************/
public void init() {
	// The 5-pixel horizontal and vertical gaps separate the north header from the table area.
	setLayout(new BorderLayout(5, 5));
	createNorthPanel();
	// The header is added before the abstract table panel, so subclasses can assume NORTH is
	// already taken.
	createTablePanel();
}

/*************************************************************************************/
public void createNorthPanel() {
	JPanel northPanel = new JPanel();
	add(northPanel, BorderLayout.NORTH);

	//  Create a new layout with columns and rows specification.
	FormLayout form = new FormLayout(
        "5px, left:pref, 10dlu, left:pref:grow, 10dlu, right:pref, 20px",
        "pref, pref");
    // Create a cell constraints object that we can reuse.
    CellConstraints cc = new CellConstraints();
    // Build the panel using the builder.
    DefaultFormBuilder builder = new DefaultFormBuilder(northPanel, form);
    // The separator spans columns 2 to 6, leaving the 5px and 20px edge columns empty as margins;
    // with a null title it reads "null Info".
    builder.addSeparator(title + " Info", cc.xyw(2, 1, 5));

}
/*************************************************************************************/
public abstract void createTablePanel();
/*************************************************************************************/

public String getTitle() {
	return title;
}

public void setTitle(String title) {
	this.title = title;
}
/*************************************************************************************/
public TabContext getWindowContext() {
	return tabContext;
}

/*************************************************************************************/

public FilterTable getTable() {
	return table;
}

public void setTable(FilterTable table) {
	this.table = table;
}


/*************************************************************************************/

/**
 * Create a filter UI to display a multi-choice list of ticket criticalities.
 */
protected MultiChoiceFilterUI createCriticalityFilterUI(String name, String displayName, FilterFactory factory) {

	// Create the filter and its renderer
	MultiChoiceFilterUI criticalityFilterUI = null;

	// Use same criticality map as in ticket model
	Map map = getCriticalityMap();

	// One choice is added per criticality key, in the map's own key iteration order, so the list
	// order follows the map type supplied by the business model.
	criticalityFilterUI = factory.createMultiChoice(name, displayName);
	Iterator i = map.keySet().iterator();
	while(i.hasNext()) {
		Object key = i.next();
		criticalityFilterUI.addChoice(key);
	}

	// The renderer is built from the same map as the choices, so every selectable key has a
	// display name.
	FixedValueCellRenderer criticalityRenderer = createCriticalityRenderer(map);
	criticalityFilterUI.setCellRenderer(criticalityRenderer);
	return criticalityFilterUI;
}

/*************************************************************************************/
/**
 * @param criticalityMap the map of criticalities: Key is the criticality,
 * 			value is the localized display name for that criticality.
 */
protected FixedValueCellRenderer createCriticalityRenderer(Map criticalityMap) {
	FixedValueCellRenderer criticalityRenderer = new FixedValueCellRenderer();
	Iterator i = criticalityMap.keySet().iterator();
	while (i.hasNext()) {
		Object key = i.next();
		// The map value (the localized name) becomes the display text for that key; the third
		// argument is passed as null.
		criticalityRenderer.addDisplayValue(key, criticalityMap.get(key), null);
	}
	return criticalityRenderer;
}

/*************************************************************************************/
/**
 * Returns the map used for converting ticket criticality to human-readable form.
 */
protected Map getCriticalityMap() {
	// Needs a non-null tab context; the map is fetched on every call, so filters and renderers
	// built at different times may see different maps.
	return tabContext.getAppBusinessModel().getCriticalityMap();
}

} //end class
