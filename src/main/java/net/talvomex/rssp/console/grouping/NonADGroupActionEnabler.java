/*
 * Enables an action only when the active content controller is a TreeController whose selected
 * node is a group that is neither an Active Directory group nor deleted. Any other controller, no
 * selection, or a non-group node gives false.
 */
package net.talvomex.rssp.console.grouping;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.TabContext;

/**
 * Used to enable actions that are relevant only to groups that are not
 * part of an Active Directory.
 */
public class NonADGroupActionEnabler implements ActionEnabler {

    private TabContext context;

    public NonADGroupActionEnabler (TabContext tabContext) {
        context = tabContext;
    }

    public boolean shouldEnable() {
        ContentController controller = context.getActiveContentController();
        if ( controller instanceof TreeController) {
            ManagedObject current = ( (TreeController) controller ).getCurrentManagedObject();
            if (current != null && current.isGroup()) {
                // The cast assumes that a node reporting isGroup true is a GroupNode.
                return !((GroupNode) current).getGroup().isActiveDirGroup() &&
                        !((GroupNode)current).getGroup().isDeleted();
            }
        }
        return false;
    }
}
