/*
 * Rebuilds the events table's popup menu each time it is about to show, so the menu holds the
 * controller's current view-vulnerability-info action. The constructor registers the listener on
 * the inner table of the given filter table. After adding the action, the controller's context
 * shows action descriptions for the menu.
 */
package net.talvomex.rssp.console.ticketing;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.filter.FilterTable;

public class TicketEventsTablePopupMenuListener
	implements PopupMenuListener
	{
	protected EnhancedTable observanceTable;private TicketingSingleTicketContentController ticketingController;public TicketEventsTablePopupMenuListener(FilterTable table,TicketingSingleTicketContentController ticketingController)
		{
		super();this.ticketingController=ticketingController;observanceTable=table.getTable();observanceTable.addPopupMenuListener(this);}public void popupMenuWillBecomeVisible(PopupMenuEvent e)
		{
		// Clearing the menu first keeps items from piling up across repeated openings.
		JPopupMenu menu=(JPopupMenu)e.getSource();menu.removeAll();createMenu(ticketingController,menu);}public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
		{
		}public void popupMenuCanceled(PopupMenuEvent e)
		{
		}private JPopupMenu createMenu(TicketingSingleTicketContentController ticketingController,JPopupMenu popupMenu)
		{
		popupMenu.add(ticketingController.getAction("iss.ticket.event.viewVulnInfo"));ticketingController.getContext().showActionDescriptionsFor(popupMenu);return popupMenu;
		}
	}
