/*
 * Enables an action only when the active content is a TreeController whose current managed object
 * exists and reports itself ungrouped; any other controller disables it.
 */
package net.talvomex.rssp.console.grouping;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.TabContext;

public class UngroupedActionEnabler implements ActionEnabler {
    private TabContext context;

    public UngroupedActionEnabler(TabContext context) {
        this.context = context;
    }

    public boolean shouldEnable() {
        ContentController contentController = context.getActiveContentController();
        if(contentController instanceof TreeController) {
            ManagedObject managedObject = ((TreeController)contentController).getCurrentManagedObject();
            return managedObject != null && managedObject.isUngrouped();
        }
        return false;
    }
}
