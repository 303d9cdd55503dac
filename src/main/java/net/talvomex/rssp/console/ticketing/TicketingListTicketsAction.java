/*
 * Opens a new tab listing the tickets of chosen agents or assets. listTickets packs the ids, the
 * item type and the calling content controller's managed object into a multi-ticket-list
 * navigation object for the multi-ticket controller factory. Enabling is unconditional.
 */
package net.talvomex.rssp.console.ticketing;

import java.awt.event.ActionEvent;
import java.util.Vector;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.RightHandContentController;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterSensorData;

public class TicketingListTicketsAction extends BlockableTabAppAction implements ActionEnabler {

	protected TabContext context;
	
	int numRowsSelected = 0;

	public TicketingListTicketsAction(String name, TabContext aContext) {
		super(I18n.getInstance().getI18n(name), aContext);
		putValue(javax.swing.Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
		context = aContext;
		addActionEnabler(this);
	}

	@Override
	public boolean shouldEnable() {
		return true;
	}
	
	public void actionPerformed(ActionEvent ae) {
		
	}
	
	/**
	 * ticketType is stored as given, and the multi-ticket controller reads 1 as agents and 2 as
	 * assets. rightHandContentController must be non-null, since its current managed object is
	 * read.
	 */
	public void listTickets(Vector<Integer> selectedIds, TicketFilterSensorData filterSensorData, int ticketType, RightHandContentController rightHandContentController) 
	{
		TicketingNavObject navObject = new TicketingNavObject(TicketingMultiTicketsContentControllerFactory.class.getName(), context.getCurrentSite());
		navObject.setNavType(TicketingNavObject.MULTI_TICKETS_LIST);
		navObject.setListTicketIds( selectedIds );
		navObject.setListTicketsItemType(ticketType);
		navObject.setManagedObjectNavigatedFrom(rightHandContentController.getCurrentManagedObject());
		context.navigateInNewTab(navObject, false);
	}
	
	public TabContext getContext() {
		return context;
	}
	
}
