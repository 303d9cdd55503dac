package net.talvomex.rssp.console.commandjob;

import java.util.List;

import net.talvomex.gui.table.filter.FilterTableViewState;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.properties.PropertySheetNavObject;

import org.jdom.Element;

/**
 * Just extends the PropertySheetNavObject so that we
 * can instantiate the correct content panel that shows
 * command job details.  We get instantiated to diaply the
 * new properties sheet -and in turn, we create the
 * instance of the aContext used to display data in the properties
 * sheet.
 * <p>
 */
public class CommandJobPropertySheetNavObject extends PropertySheetNavObject {

    //The aContext we use to render our job.
    private CommandJobContext commandJobContext;

    /**
     * The view state of the command job table is passed on to every controller this object
     * constructs.
     */
    private FilterTableViewState state;

    /**
     * Contructor.
     * <p>
     *
     * @param theFactoryClassName      the name of the factory class
     * @param thePropertySheetElement  the current plugins xml element
     * @param theObjectList            the list of selected objects to populate the property sheet controller with
     * @param aContext                 The current aContext this node maintains for the properties dialog.
     * @param aState                   The view state of the command job table.
     */
    public CommandJobPropertySheetNavObject(String theFactoryClassName, Element thePropertySheetElement, List theObjectList, CommandJobContext aContext, FilterTableViewState aState) {
        // The superclass keeps the selected objects and the property sheet element used by
        // constructPropertySheetController.
        super(theFactoryClassName, thePropertySheetElement, theObjectList);
        commandJobContext = aContext;
        state = aState;
    }

    public CommandJobContentController constructPropertySheetController(TabContext aContext, String aFactoryName) {
        // Each call builds a new controller from the job context and the current state, so a
        // setState made earlier is picked up.
        return new CommandJobContentController(aFactoryName, aContext, selectedObjects, propertySheetElement, commandJobContext, state);
    }

    public void setState(FilterTableViewState state) {
        this.state = state;
    }

    public FilterTableViewState getState() {
        return state;
    }
}
