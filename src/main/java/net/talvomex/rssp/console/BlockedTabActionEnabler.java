/*
 * Decides enablement from the window's active content controller.
 */
package net.talvomex.rssp.console;

import net.talvomex.gui.ActionEnabler;

public class BlockedTabActionEnabler implements ActionEnabler
{
    private WindowContext context;
    
    public BlockedTabActionEnabler( WindowContext context )
    {
        this.context = context;
    }
        
    public boolean shouldEnable()
    {
        ContentController controller = 
            context.getActiveContentController();
        
        
        // Returns the controller's shouldBlock answer directly; with no active controller it
        // returns false.
        if ( controller != null )
        { return controller.shouldBlock(); }
        else
        { return false; }
    }
}
