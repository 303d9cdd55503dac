package net.talvomex.rssp.console.asset;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ticketing.TicketingListTicketsAction;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.ImageManager;

/**
 * List tickets action class for the list tickets menu item in the asset assets table.
 */
public class AssetViewListTicketsAction extends TicketingListTicketsAction 
{
    /**
     * Controller that supplies the asset table and the selected hosts.
     */
    protected AssetContentController controller;
    
    /**
     * Creates the action for the given asset controller.
     */
    public AssetViewListTicketsAction( String name, TabContext aContext, AssetContentController aController )
    {
        super( name, aContext );
        
        controller = aController;
    
        context = aContext;
        
        putValue(Action.SMALL_ICON, 
                ImageManager.getInstance().getSmallIcon( ImageManager.ICON_LIST_TICKETS));
        
        // The long description is read from the I18n key formed by the action name followed by
        // .description.
        putValue( Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
        
        // The action is enabled only while rows are selected in the asset table.
        addActionEnabler( new RowSelectionActionEnabler( controller.getFilterTable() ) );
    }

    /**
     *  Action invoked when list ticket popup action item is pressed on asset table.
     */
    public void actionPerformed( ActionEvent event )
    {
        List selectedHosts = controller.getSelectedHosts();
        Iterator iterator = selectedHosts.iterator();
        Vector<Integer> hostIds = new Vector<Integer>(); 
        while( iterator.hasNext() )
        {
            Host host = (Host) iterator.next();
            hostIds.add( host.getNicId() );
            
        }
        
        // Tickets are listed for the NIC IDs of the selected hosts.
        super.listTickets( hostIds, null, 2, controller );
    }
    
}
