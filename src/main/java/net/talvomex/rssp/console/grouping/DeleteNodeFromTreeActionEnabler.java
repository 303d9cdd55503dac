/*
 * Enables the delete action only when the active controller is a tree controller with a selected
 * managed object that DeleteNodeEnablingVisitor accepts for deletion.
 */
package net.talvomex.rssp.console.grouping;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.TabContext;

public class DeleteNodeFromTreeActionEnabler implements ActionEnabler {
	private TabContext context;

	public DeleteNodeFromTreeActionEnabler(TabContext context)
    {
		this.context=context;
	}

	public boolean shouldEnable() {
		ContentController contentController=context.getActiveContentController();
		if (contentController instanceof GenericTreeController) {
			ManagedObject managedObject=((GenericTreeController)contentController).getCurrentManagedObject();
			// No selection means nothing to delete.
			if(managedObject == null){return false;}
	
			DeleteNodeEnablingVisitor visitor=new DeleteNodeEnablingVisitor((GenericTreeController)contentController);
			managedObject.accept(visitor);
			return visitor.isEnabled();
		} else {
			return false;
		}
	}
}
