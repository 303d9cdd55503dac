/*
 * Opens selected tickets from a ticketing view in a new console tab. actionPerformed checks write
 * permission, then buildTicket routes by list size. Several tickets pass a row-limit check and
 * open one multi-edit tab holding the briefs. One ticket is fetched in full from the current
 * site's ticketing facade and opened for editing, or view-only when a revision is given. Both tab
 * kinds go to the single-ticket controller factory and differ only in navigation type.
 */
package net.talvomex.rssp.console.ticketing;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.ticketing.service.entity.TicketBrief;
import net.talvomex.rssp.ticketing.service.entity.TicketDetail;
import net.talvomex.rssp.ticketing.service.entity.TicketRevisionBrief;

public class TicketingEditTicketAction extends BlockableTabAppAction implements ActionEnabler {
	TicketingContentController controller;

	int numRowsSelected = 0;

	public TicketingEditTicketAction(String name, TabContext aContext, TicketingContentController aController) {
		super(I18n.getInstance().getI18n(name), aContext);
		controller = aController;
		putValue(javax.swing.Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
		addActionEnabler(this);
	}

	/*
	 * Provided we are connected to a site and authenticated and that at least one row is selected, can always edit
	 */
	@Override
	public boolean shouldEnable() {
		// Each nested check short-circuits: no site, no authentication or a null selection from
		// the controller all fall through to false.
		if (context.getCurrentSite() != null)
			if ( context.getAppBusinessModel().isAuthenticated(context.getCurrentSite()))
				if ( controller.getSelectedTickets() != null)
					return true;
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Permission is checked against the controller's current managed object at click time, not
		// when enabling, so an enabled action can still show access denied.
		if (context.isPermissionGranted(PermissionUtil.WRITE_TICKET, controller.getCurrentManagedObject())) {
			buildTicket (controller.getSelectedTickets(), null);
		} else {
			context.showAccessDenied(PermissionUtil.WRITE_TICKET);
		}
	}

	/**
	 * A non-null revision asks the facade for that revision's detail and opens it view-only, while
	 * null opens the ticket for editing. A ServiceException is shown as an error and no tab opens.
	 */
	public void buildTicketForSingleTicket(TicketBrief ticketBrief, TicketRevisionBrief ticketRevisionBrief) {
		TicketingServiceFacade facade = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade();
		try {
				TicketDetail ticketDetail = facade.getTicketDetail(ticketBrief, ticketRevisionBrief);
				TicketingNavObject navObject = new TicketingNavObject(TicketingSingleTicketContentControllerFactory.class.getName(), context.getCurrentSite());
				navObject.setCurrentTicket(ticketDetail);
				if (ticketRevisionBrief != null)
					navObject.setNavType(TicketingNavObject.SINGLE_TICKET_VIEW_ONLY);
				else
					navObject.setNavType(TicketingNavObject.SINGLE_TICKET_EDIT);
				context.navigateInNewTab(navObject, false);
		} catch (ServiceException e) {
			context.showError(e);
		}

	}
	
	public void buildTicketForMultiTickets(List<TicketBrief> list) {
		TicketingNavObject navObject = new TicketingNavObject(TicketingSingleTicketContentControllerFactory.class.getName(), context.getCurrentSite());
		navObject.setNavType(TicketingNavObject.MULTI_TICKETS_EDIT);
		navObject.setTicketList( list );
		context.navigateInNewTab( navObject, false );
	}
	
	
	/**
	 * Shows an error dialog and returns false when the list is longer than the controller's limit;
	 * with a limit of 50, 51 tickets are refused and 50 pass.
	 */
	protected boolean checkIfToPerformMultiTicketEdit(List<TicketBrief> list) {
		if (list.size() > controller.getMultiTicketEditMaxRowCount()) {
			String msgTitle = I18n.getInstance().getI18n("TicketingMultiTicketEdit.editTicket.error");
			String errorTxt = I18n.getInstance().getI18n("TicketingMultiTicketEdit.editTicket.limitExceededError");
			JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), errorTxt, msgTitle, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * The revision is used only on the single-ticket path and is ignored for several tickets; a
	 * null list does nothing.
	 */
	public void buildTicket(List<TicketBrief> list, TicketRevisionBrief ticketRevisionBrief) {
		if (list != null && list.size() > 1) {
			if ( !checkIfToPerformMultiTicketEdit(list) )
				return;
			buildTicketForMultiTickets(list);
		}
		else {
			if (list == null)
				return;
			TicketBrief ticketBrief = list.get(0);
			buildTicketForSingleTicket(ticketBrief, ticketRevisionBrief);
		}
	}

}
