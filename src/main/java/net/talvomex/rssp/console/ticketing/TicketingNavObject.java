/*
 * Carries the state a ticketing tab needs to open, or to be rebuilt from history. It holds a
 * navigation type chosen from the five constants, plus fields the creator fills by type. These are
 * a ticket detail for single views, a brief list for multi edit, and ids and item type for
 * listing. When restored from the screen, it also holds the filter table state.
 */
package net.talvomex.rssp.console.ticketing;

import java.util.List;
import java.util.Set;
import java.util.Vector;

import net.talvomex.gui.table.filter.FilterTableViewState;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.ticketing.service.entity.TicketBrief;
import net.talvomex.rssp.ticketing.service.entity.TicketDetail;

public class TicketingNavObject extends NavigationObject {

	public static final int SINGLE_TICKET_CREATION = 0;
	public static final int SINGLE_TICKET_EDIT = 1;
	public static final int SINGLE_TICKET_VIEW_ONLY = 2; 	 // both a single ticket and ticket_revision require only a view of the ticket.
	public static final int MULTI_TICKETS_EDIT = 3;
	public static final int MULTI_TICKETS_LIST = 4;
	
    /**
     * The two-argument constructor sets SINGLE_TICKET_CREATION. The three-argument constructor
     * leaves the default 0, which is the same value.
     */
    protected int navType;
    /**
     * Only the three-argument constructor sets this; otherwise it stays null.
     */
    protected FilterTableViewState state;
    protected TicketDetail ticket = null;
    protected List<TicketBrief> multiTicketsEditList = null;
    /**
     * Read for MULTI_TICKETS_LIST together with listTicketsItemType, where 1 means agents and 2
     * means assets.
     */
    protected Vector<Integer> listTicketsIds;
    protected int listTicketsItemType;
    protected boolean isFromARevision;
    /**
     * Managed object of the view the list was opened from; the multi-ticket controller checks read
     * permission against it.
     */
    protected ManagedObject managedObjectNavigatedFrom;
    private Set   revisionTableSelectedRows;
    /**
     * Site the tab belongs to, which the controller reads back on restore.
     */
    private SiteMemento siteMemento;
    
    public TicketingNavObject(String factoryName, SiteMemento siteMemento) {
        super(factoryName);
        navType = SINGLE_TICKET_CREATION;
        this.siteMemento = siteMemento;
    }    

    public TicketingNavObject(String factoryName, FilterTableViewState state, SiteMemento siteMemento) {
        super(factoryName);
        this.state = state;
        this.siteMemento = siteMemento;
    }
    
    public SiteMemento getSiteMemento() {
		return siteMemento;
	}
    
    public FilterTableViewState getState() {
        return state;
    }   
    
    public void setNavType(int navType) {
    	this.navType = navType;
    }
    
    public int getNavType() {
    	return navType;
    }
    
    public void setCurrentTicket(TicketDetail ticket) {
    	this.ticket = ticket;
    }
    
    public TicketDetail getCurrentTicket() {
    	return ticket;
    }    

    
	public void setTicketList(List<TicketBrief> list) {
		multiTicketsEditList = list;
	}
	
	public List<TicketBrief> getTicketList() {
		return multiTicketsEditList;
	}
    
	public boolean isFromARevision() {
		return isFromARevision;
	}

	public void setFromARevision(boolean isFromARevision) {
		this.isFromARevision = isFromARevision;
	}
    
	public Vector<Integer> getListTicketsIds() {
		return listTicketsIds;
	}

	public void setListTicketIds(Vector<Integer> listTicketsIds) {
		this.listTicketsIds = listTicketsIds;
	}
	
	public int getListTicketsItemType() { 
		return listTicketsItemType;
	}

	public void setListTicketsItemType(int listTicketsItemType) {
		this.listTicketsItemType = listTicketsItemType; 
	}

	public ManagedObject getManagedObjectNavigatedFrom() {
		return managedObjectNavigatedFrom;
	}

	public void setManagedObjectNavigatedFrom(ManagedObject managedObject) {
		this.managedObjectNavigatedFrom = managedObject;
	}
	
	public void setRevisionTableSelectedRows(Set rows) {
		this.revisionTableSelectedRows = rows;
	}

	public Set getRevisionTableSelectedRows() {
		return revisionTableSelectedRows;
	}
	
	// Placeholder; the filter is not applied and this object is returned unchanged.
	public TicketingNavObject setPriorityFilter(int Priority) {
		return this;
	}

	// Placeholder; the filter is not applied and this object is returned unchanged.
	public TicketingNavObject setStatusFilter (String status) {
		return this;
	}

}
