package net.talvomex.rssp.console.grouping;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.TabContext;

/**
 * An ungrouped action enabler that is used when certain menu items 
 * and toolbar buttons need to be enabled/disabled in 
 * the following node hierarchy:Site/Ungrouped/SiteRange.
 *
 */
public class SiteRangeActionEnabler  implements ActionEnabler {
	
	//-- members ------------------------------------------------------------------
	private TabContext context;
	
	
	//-- construction -------------------------------------------------------------
	public SiteRangeActionEnabler(TabContext context) {
		// Only the context is kept. The active controller is read on each call, so the result
		// follows the current tab.
		this.context = context;
	}
	
	
//	-- operations ---------------------------------------------------------------
	public boolean shouldEnable() {
 		ContentController contentController = context.getActiveContentController();
		if( contentController instanceof TreeController )	{
	  		ManagedObject managedObject= ((TreeController)contentController).getCurrentManagedObject();
		  	// Enabled only for a site range node. With no current node, or another kind of node,
		  	// it is disabled.
		  	return( managedObject != null && managedObject.isSiteRange());
		}
		
		return( false );
	}
	
}
