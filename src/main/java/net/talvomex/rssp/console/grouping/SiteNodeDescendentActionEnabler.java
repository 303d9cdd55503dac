package net.talvomex.rssp.console.grouping;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.TabContext;

/**
 * A site node action enabler that is used when certain menu items 
 * and toolbar buttons need to be enabled/disabled in the following node hierarchy:
 * Site/Group, Site/Ungrouped, and Site/Group/Group/...
 */

public class SiteNodeDescendentActionEnabler  implements ActionEnabler  {
	
	//-- members ------------------------------------------------------------------
	private TabContext context;
	
	
	//-- construction -------------------------------------------------------------
	public SiteNodeDescendentActionEnabler(TabContext context) {
		this.context = context;
	}
	
	
//	 -- operations ---------------------------------------------------------------
	public boolean shouldEnable() {
 		ContentController contentController = context.getActiveContentController();
		// Only a tree controller has a current node. Any other active controller disables the
		// action.
		if( contentController instanceof TreeController )
		{
	  		ManagedObject managedObject= ((TreeController)contentController).getCurrentManagedObject();
		  	if( managedObject != null )
		  	{
		  		// Enabled for group, ungrouped and site range nodes. With no current node it falls
		  		// through to false.
		  		return( managedObject.isGroup() || managedObject.isUngrouped() || managedObject.isSiteRange());
		  	}
		}

		return( false );
	}
	
}
