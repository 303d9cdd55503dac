package net.talvomex.rssp.console.asset;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ticketing.TicketingCreateTicketAction;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.ticketing.service.entity.TicketAppendedData;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterHosts;

/**
 * Create ticket action class for the create ticket menu item in the asset assets table.
 */
public class AssetViewCreateTicketAction extends TicketingCreateTicketAction 
{
    /**
     * Controller that supplies the asset table and the selected hosts.
     */
    protected AssetContentController controller;

    /**
     * Creates the action for the given asset controller.
     */
    public AssetViewCreateTicketAction( String name, TabContext aContext, AssetContentController aController )
    {
        super(name, aContext);
        
        controller = aController;

        context = aContext;
        
        // The action is enabled only while rows are selected in the asset table.
        addActionEnabler( new RowSelectionActionEnabler( controller.getFilterTable() ) );
    }

  	/**
  	 *  Action invoked when popup action item is pressed on asset table.
  	 */
  	public void actionPerformed( ActionEvent event )
  	{
        // check if user has permission to write tickets.
        if( context.isPermissionGranted( PermissionUtil.WRITE_TICKET, controller.getCurrentManagedObject() ) )
        {
      		Vector<TicketAppendedData> tableData = getAssetData( controller );
      		// Call the base ticket action to proceed with create ticket logic.
      		super.buildTicket( tableData, null, 2 ); 
        }    
        else // permission not granted.
        {
            context.showAccessDenied( PermissionUtil.WRITE_TICKET );
        }
  	}
  	
  	/**
  	 * Fetches ticket data for the selected hosts by NIC ID and adds each host's protection value
  	 * to its row under the key Protection.
  	 */
  	private Vector<TicketAppendedData> getAssetData( AssetContentController controller )
  	{
  		Vector<TicketAppendedData> tableData = new Vector<TicketAppendedData>();

  		List selectedHosts = controller.getSelectedHosts();
  		Iterator iterator = selectedHosts.iterator();
  		Vector<Integer> hostIds = new Vector<Integer>(); 
  		Vector<List> protections = new Vector<List>(); 
  		while( iterator.hasNext() )
  		{
  			Host host = (Host) iterator.next();
  			hostIds.add( host.getNicId() );
  			protections.add( host.getProtection() ); 
  		}
  		TicketFilterHosts filterHosts = new TicketFilterHosts( hostIds );
  		
  		try
  		{
  			// If this call fails, the error is shown and an empty vector is returned instead of
  			// ticket data.
  			tableData = context.getAppBusinessModel().getSite( context.getCurrentSite() ).getTicketingServiceFacade().getTicketHostData( filterHosts);
  		}
  		catch( ServiceException e )
  		{
  			context.showError( e );  			
  		}
        
        if (tableData!=null) {
            // Protections are matched to returned rows by position, so this relies on the service
            // returning one row per host in the same order as the selection.
            int i=0;
            for (TicketAppendedData hostDetail : tableData) {
               hostDetail.getData().put("Protection", protections.get(i++));
            }
        }
        return tableData;
  	}
}
