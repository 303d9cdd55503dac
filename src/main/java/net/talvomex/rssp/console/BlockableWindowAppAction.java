/*
 * Base for window-level actions that are enabled through the window's blocking enabler and act on
 * whichever tab is active when the event arrives. Subclasses implement the two-argument
 * actionPerformed; the final one-argument version looks up the active TabContext and passes it on.
 */
package net.talvomex.rssp.console;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Generic AppAction class that gets the active TabContext and 
 * passes it instead of the WindowContext to the 
 * actionPerformed method. 
 */
public abstract class BlockableWindowAppAction extends AppAction
{
    protected WindowContext context;

    public BlockableWindowAppAction( WindowContext context )
    {
        super();
        this.context  = context;
        addActionEnabler( context.getBlockingEnabler() );            
    }
    
    public BlockableWindowAppAction( String name, WindowContext context )
    {
        super( name );
        this.context  = context;
        addActionEnabler( context.getBlockingEnabler() );        
    }
    
    public BlockableWindowAppAction( String name, Icon icon, WindowContext context )
    {
        super( name, icon );
        this.context  = context;
        addActionEnabler( context.getBlockingEnabler() );                    
    }
    
    /**
     * Final, so every subclass receives the tab that is active at the time of the event instead of
     * handling the event itself.
     */
    public final void actionPerformed( ActionEvent e )
    {
        actionPerformed(
            context.getActiveTabContext(), e );
    }
    
    protected abstract void actionPerformed( 
            TabContext context, ActionEvent e );
}
