/*
 * Enables the add-site action only while the tab's active content controller is a
 * GenericTreeController, the same type that AddSiteAction casts to.
 */
package net.talvomex.rssp.console.grouping;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.TabContext;

/**
 * Checks to decide whether to enable the add site action.
 */

public class AddSiteActionEnabler
    implements
        ActionEnabler
{
    private TabContext context;

    public AddSiteActionEnabler(TabContext context)
    {
        this.context = context;
    }

    public boolean shouldEnable()
    {
        ContentController contentController
                = context.getActiveContentController();

        // A null controller fails instanceof, so the action is then disabled.
        return contentController instanceof GenericTreeController;
    }
}
