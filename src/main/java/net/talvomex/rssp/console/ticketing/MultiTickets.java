/*
 * Collects one update to apply to several tickets. The constructor joins the native ticket ids
 * into one separator-terminated string, records the current user as revision author and stores the
 * ticket list. The setters store the chosen priority, status, owner and due date, and saveTickets
 * sends the whole object to the current site's ticketing facade.
 */
package net.talvomex.rssp.console.ticketing;

import java.util.Calendar;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.ticketing.service.entity.MultiTicketUpdateFilter;
import net.talvomex.rssp.ticketing.service.entity.TicketBrief;
import net.talvomex.rssp.ticketing.service.entity.TicketUser;

public class MultiTickets extends MultiTicketUpdateFilter {
    TabContext tabContext;
    List<TicketBrief> list;

    public MultiTickets(TabContext tabContext, List<TicketBrief> list) {
        this.tabContext = tabContext;
        this.list = list;

        // Each id is followed by the separator: ids A and B give "A|B|".
        setIdSeparator("|");
        if( tabContext.getCurrentSite() != null ) {
            User currentUser = tabContext.getAppBusinessModel().getUser(tabContext.getCurrentSite());
            setRevisionAuthorId(String.valueOf(currentUser.getId()));
        }

        // For a null list, ticketIds and the ticket list stay unset, and only the separator and
        // possibly the author are set.
        if(list == null)
            return;

        StringBuffer buffer= new StringBuffer();
        for(TicketBrief ticketBrief : list) {
            buffer.append(ticketBrief.getNativeTicketId());
            buffer.append(idSeparator);
        }
        ticketIds = buffer.toString();

        setTicketList(list);
    }

    public void saveTickets() {
        try {
            if( tabContext.getCurrentSite() != null ) {
                // Nothing is sent when no site is current; a ServiceException is shown to the
                // user.
                tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade().updateTickets(tabContext, this);
            }
        } catch(ServiceException e) {
            tabContext.showError(e);
        }
    }

    /**
     * This setter and those that follow leave the field unchanged and return false when there is
     * nothing to set.
     */
    public boolean setRevisionAuthorId(TicketUser revisionAuthor){
        if (revisionAuthor == null)
            return false;
        super.revisionAuthorId = revisionAuthor.getId();
        return true;
    }

    public boolean setPriorityId(String priorityId){
        // The argument must not be null, since equals is called on it. The value "-1" is rejected.
        if(priorityId.equals("-1"))
            return false;
        super.priorityId = priorityId;
        return true;
    }

    public boolean setStatusId(String statusId){
        if(statusId.equals("-1"))
            return false;
        super.statusId = statusId;
        return true;
    }

    public boolean setResponsiblity(TicketUser responsibility){
        if (responsibility == null)
            return false;
        super.responsibilityId = responsibility.getId();
        return true;
    }

    public boolean setDueDate(Calendar dueDate){
        if (dueDate == null)
            return false;
        // The Calendar is stored as its Date.
        super.setDueDate(dueDate.getTime());
        return true;
    }
}
