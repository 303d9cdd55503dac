/*
 * Deletes the selected tree node: the current managed object of the active tree controller is
 * handed to a DeleteNodeVisitor, while DeleteNodeFromTreeActionEnabler decides when the action is
 * enabled.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.event.ActionEvent;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;

public class DeleteNodeFromTreeAction extends BlockableTabAppAction {

    public DeleteNodeFromTreeAction(String i18nPrefix, TabContext context) {
        super(I18n.getInstance().getI18n(i18nPrefix), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DELETE), context);
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(i18nPrefix+".description"));
        // Enabling is decided by the enabler, which checks for a tree controller and a selected
        // managed object.
        addActionEnabler(new DeleteNodeFromTreeActionEnabler(context));
    }
    
    public void actionPerformed(ActionEvent e) {
        ContentController contentController=context.getActiveContentController();
        if(contentController instanceof GenericTreeController) {
            GenericTreeController genericTreeController=(GenericTreeController)contentController;
            ManagedObject managedObject=genericTreeController.getCurrentManagedObject();
            // The enabler keeps this action disabled when no managed object is selected, so accept
            // is called on the current selection.
            DeleteNodeVisitor visitor=new DeleteNodeVisitor(genericTreeController);
            managedObject.accept(visitor);
        } else {
            // The enabler returns false for any non-tree controller, so this branch is reached
            // only if the action fires while the enabler would disable it.
            throw new RuntimeException("Current content controller is not a TreeController.  Cannot delete from the tree when a tree is not present.");
        }
    }
}
