package net.talvomex.rssp.console;

import javax.swing.Icon;

/**
 * Base for tab actions that are enabled according to the owning window's blocking enabler. Every
 * constructor registers that enabler.
 */
public abstract class BlockableTabAppAction extends AppAction
{
    protected TabContext context;

    /**
     * These are suffixes meant to be appended to an i18n key.
     */
    protected static final String _DESCRIPTION = ".description";
    protected static final String _MNEMONIC    = ".mnemonic";

    public BlockableTabAppAction( TabContext context )
    {
        super();
        this.context  = context;
        addActionEnabler( context.getWindowContext().getBlockingEnabler() );            
    }
    
    public BlockableTabAppAction( String name, TabContext context )
    {
        super( name );
        this.context  = context;
        addActionEnabler( context.getWindowContext().getBlockingEnabler() );        
    }
    
    public BlockableTabAppAction( String name, Icon icon, 
            TabContext context )
    {
        super( name, icon );
        this.context  = context;
        addActionEnabler( context.getWindowContext().getBlockingEnabler() );                    
    }

    /**
     * This constructor is used to load menu items, toolbar buttons, with
     * values from the console properties file. 
     * @param i18nKey The key to be used to lookup values the menu item
     *         needs from the properties file. 
     *         
     * @param icon the icon resources passed on to the action
     */
    public BlockableTabAppAction( String i18nKey, String[] icon, 
            TabContext context )
    {
        super( i18nKey, icon );
        this.context  = context;
        addActionEnabler( context.getWindowContext().getBlockingEnabler() );                 
    }
        
}
