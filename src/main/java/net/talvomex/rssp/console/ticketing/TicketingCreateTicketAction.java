/*
 * Builds a new ticket from appended data and filter or sensor data and opens it in a new tab.
 * actionPerformed does no work, so callers invoke buildTicket directly. The action enables itself
 * and always reports that it should be enabled. The ticket is marked new, given its type and
 * stamped with the current site user as creator and revision author, plus the current time. It is
 * then handed to a navigation object aimed at the single-ticket factory.
 */
package net.talvomex.rssp.console.ticketing;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.Action;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.ticketing.service.entity.TicketAppendedData;
import net.talvomex.rssp.ticketing.service.entity.TicketDetail;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterSensorData;
import net.talvomex.rssp.ticketing.service.entity.TicketUser;

/**
 * Action that builds a new ticket from gathered data and opens it in a new tab.
 */

public class TicketingCreateTicketAction extends BlockableTabAppAction implements ActionEnabler {
        
	protected TabContext context;
	protected int numRowsSelected = 0;
	
	/**
	 * Ctor
	 * 
	 * @param name action name
	 * @param aContext context of tab in which this action operates
	 */
	public TicketingCreateTicketAction(String name, TabContext aContext) {
		super(I18n.getInstance().getI18n(name), aContext);
		putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_TICKETING));
		putValue(Action.LONG_DESCRIPTION, I18n.getInstance()
				.getI18n(name + ".description"));
		context = aContext;
		addActionEnabler(this);
	}
        
	/**
	 * Override if need to check whether the action should be enabled
	 * 
	 * @return should the action be enabled
	 */
	public boolean shouldEnable() {
		// No state is checked, so the action is always enabled.
		return true;
	}
	
	public void actionPerformed(ActionEvent ae) {
    }
        
        public void buildTicket(Vector<TicketAppendedData> parentData,TicketFilterSensorData filterSensorData,int ticketType){
            TicketDetail ticketDetail = new TicketDetail();
            // The new-ticket flag and type are set first; every other field is filled from the
            // arguments and the current user.
            ticketDetail.setNewTicket(true);
            ticketDetail.setTicketType(ticketType);
            // With no filter or sensor data, the vulnerability flag is left unset and a null
            // filter/sensor value is stored below.
            if (filterSensorData != null) {
                ticketDetail.setIsVulTicket(filterSensorData.isVulData());
            }
            // the current user becomes creator and first revision author
            User currentUser = context.getAppBusinessModel().getUser(context.getCurrentSite());
            TicketUser ticketCreator = new TicketUser();
            ticketCreator.setName(currentUser.getName());
            // The numeric user id is stored as its decimal string form.
            ticketCreator.setId(String.valueOf(currentUser.getId()));
            ticketCreator.setDomain(currentUser.getDomain());
            ticketDetail.setCreator(ticketCreator);
            // The same TicketUser object serves as both creator and revision author.
            ticketDetail.setRevisionAuthor(ticketCreator);
            ticketDetail.setCreationTime(new Date());
            ticketDetail.setAppendedData(parentData);
            ticketDetail.setFilterSensorData(filterSensorData);
            // Navigation is aimed at the single-ticket factory for the current site and carries
            // the unsaved ticket as its current ticket.
            TicketingNavObject navObject = new TicketingNavObject(TicketingSingleTicketContentControllerFactory.class.getName(),
                    context.getCurrentSite());
            navObject.setNavType(0);
            navObject.setCurrentTicket(ticketDetail);
            context.navigateInNewTab(navObject, false);
        }
         
        public TabContext getContext(){
            return this.context;
        }
}
