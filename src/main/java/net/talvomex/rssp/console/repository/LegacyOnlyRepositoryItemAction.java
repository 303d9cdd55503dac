package net.talvomex.rssp.console.repository;

import javax.swing.Icon;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.Sensor;

/**
 *  Base action for repositoryItems that is only enabled when the selected
 *  repositoryItem's sensor supports legacy policies.
 */
public abstract class LegacyOnlyRepositoryItemAction
    extends BlockableTabAppAction
{
    //
    // Instance Variables
    //
    protected RepositoryItemTable table;


    //
    // Constructors
    //
    /**
     *  Freshly initializes a new instance of class
     *  <code>LegacyOnlyRepositoryItemAction</code>.
     *  <p>
     *  Sets the action's name, context, and table.
     *  </p>
     *
     *  @param name
     *  		the name of the action
     *  @param icon
     *  		the action's icon
     *  @param context
     *  		the TabContext owning this action
     *  @param table
     *  		the table owning the selected repositoryItem
     */
    public LegacyOnlyRepositoryItemAction(String name,
    	Icon icon, TabContext context, RepositoryItemTable table) {

        super(name, icon, context);

        this.table = table;

        // The enabler is asked again when enablement is refreshed, so the action follows the
        // current selection.
        addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
				RepositoryItem selectedItem
					= table.getSelectedRepositoryItem();
				    // Assumes every selected item's role is a Sensor; any other role type throws
				    // ClassCastException.
				    return selectedItem != null
                        && ((Sensor)selectedItem.getRole())
                        .supportsLegacyPolicy();
            }
        });
    }

}
