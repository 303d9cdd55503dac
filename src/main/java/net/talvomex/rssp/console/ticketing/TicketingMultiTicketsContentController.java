/*
 * Lists the tickets linked to a set of agents or assets inside an Outlook-style tabbed pane.
 * setViewStateFrom takes the ids, item type, site memento and originating managed object from a
 * navigation object, checks read permission, queries the site's ticketing facade and loads the
 * table. getCurrentViewOnScreen writes the same fields back so history can rebuild the view. Both
 * the read check and the query set tabTitle, so they must run before the tab is added.
 */
package net.talvomex.rssp.console.ticketing;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.OutlookStyleTabbedPane;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.ticketing.service.entity.TicketBrief;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterComponents;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterHosts;

public class TicketingMultiTicketsContentController extends TicketingContentController {

	protected OutlookStyleTabbedPane outlookStylePane = new OutlookStyleTabbedPane();
	
	protected String tabTitle;
	
	protected ManagedObject currentManagedObject;
	
	/**
	 * 1 lists tickets for agents and 2 for assets; any other value fetches nothing.
	 */
	protected int listTicketsItemType;
	
	protected Vector<Integer> idList;
	
	/**
	 * Site taken from the navigation object, returned by getCurrentSite and handed back to
	 * history.
	 */
	private SiteMemento siteMemento;
	
	
	public TicketingMultiTicketsContentController(String name, TabContext context) {
		super(name, context);
	}
	
	public void setViewStateFrom(NavigationObject obj) {
		super.setViewStateFrom(obj);
		TicketingNavObject ticketingNavObject = (TicketingNavObject)obj;
		currentManagedObject = ticketingNavObject.getManagedObjectNavigatedFrom();
		siteMemento = ticketingNavObject.getSiteMemento();
		// The managed object must be set first because the permission check reads it. When
		// permission is refused, the query and table update are skipped, but the tab is still
		// added under the no-permission title.
		if ( checkReadPermission() ) {
			TicketingNavObject navObj = (TicketingNavObject)obj;
			listTicketsItemType = navObj.getListTicketsItemType();
			idList = navObj.getListTicketsIds();
			Object list = populateTicketPanel();
			updateTableModel ( list );
		}
		outlookStylePane.addTab(tabTitle, ImageManager.getInstance().getLargeIcon(ImageManager.ICON_TICKETING ), ticketingPanel );
		outlookStylePane.setPreferredSplitterPosition();
	}
	
    public NavigationObject getCurrentViewOnScreen() {
        // Carries what setViewStateFrom reads, so going back in history lists the same tickets.
        TicketingNavObject navObject = new TicketingNavObject(getFactoryName(), table.getState(), siteMemento);
        navObject.setNavType(TicketingNavObject.MULTI_TICKETS_LIST);
        navObject.setListTicketIds(idList);
        navObject.setListTicketsItemType(listTicketsItemType);
        navObject.setManagedObjectNavigatedFrom(currentManagedObject);
        return navObject;
    }
	
	public ManagedObject getCurrentManagedObject() {
		return currentManagedObject;
	}
	
	@Override
	public JComponent getView() {
		return outlookStylePane;
	}

	@Override
	public Object getTicketBriefList() throws Exception {
		checkAndSetupIsNativeProvider();
		if ( !checkReadPermission() )
			return null;
		context.disableTab();
		return populateTicketPanel();
	}
	
	protected Object populateTicketPanel() {
		List<TicketBrief> list = null;
		// A ServiceException is shown and leaves list null, so the caller gets null. An item type
		// other than 1 or 2 also yields null and leaves tabTitle unchanged.
		switch (listTicketsItemType) {
		case 1: // agents
			tabTitle = I18n.getInstance().getI18n("Ticketing.listTickets.tabTitle.agent");
			TicketFilterComponents filterComponents = new TicketFilterComponents();
			filterComponents.setIDList(idList);
			try {
				list = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade()
					.getTicketsFromComponent(filterComponents, isRecursionOn(), -1, getMaxRowCount());
				populateFilters();
			} catch (ServiceException e) {
				context.showError( I18n.getInstance().getI18n("Ticketing.dbError.getTicketBriefList"), e );
			}
			break;
		case 2: // assets
			tabTitle = I18n.getInstance().getI18n("Ticketing.listTickets.tabTitle.asset");
			TicketFilterHosts filterHosts = new TicketFilterHosts();
			filterHosts.setIDList(idList);
			try {
				list = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade()
				.getTicketsFromHost(filterHosts, isRecursionOn(), -1, getMaxRowCount());
				populateFilters();
			} catch (ServiceException e) {
				context.showError( I18n.getInstance().getI18n("Ticketing.dbError.getTicketBriefList"), e );
			}
			break;
		}
		return list;
	}
	
	// returns false if no read permission
	protected boolean checkReadPermission() {
		if (context.getCurrentSite() != null)
			if ( context.getAppBusinessModel().isAuthenticated(context.getCurrentSite()))
				if ( !context.isPermissionGranted(PermissionUtil.READ_TICKET, getCurrentManagedObject()) ) {
					ticketingPanel.removeAll();
					ticketingPanel.add(getNoReadPermissionPanel(), BorderLayout.CENTER);
					tabTitle = I18n.getInstance().getI18n("Ticketing.listTickets.noReadPermission");
					return false;
				}
				else
					return true;
			else
				return true;
		else
			return true;
	}
	
	public SiteMemento getCurrentSite() {
		return siteMemento;	
	}

}
