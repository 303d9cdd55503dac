/*
 * Adapts a TicketBrief to a table row with nine columns, indexed 0–8: id, synopsis, responsible
 * user, creation time, status, priority, due date, category and creator. getValue reads fields
 * directly from the brief, or resolves ids to display names through the current site's ticketing
 * service facade. setValue writes raw values back into the brief. Two rows are equal when their
 * column-0 ids are equal.
 */
package net.talvomex.rssp.console.ticketing;

import java.util.Date;

import net.talvomex.gui.table.TableEntity;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.ticketing.service.entity.TicketBrief;
import net.talvomex.rssp.ticketing.service.entity.TicketId;
import net.talvomex.rssp.ticketing.service.entity.TicketUser;

public class TableEntityForTicketBrief
	implements TableEntity
	{
	protected TicketingContentController contentController;protected TicketBrief ticketBrief;
	public TableEntityForTicketBrief(TicketBrief ticketBrief,TicketingContentController contentController)
		{
		this.ticketBrief=ticketBrief;this.contentController=contentController;
		}public TicketBrief getTicketBrief()
		{
		return ticketBrief;
		}public boolean equals(Object obj)
		{
		// A row whose id reads as null, for example when no site is current, equals nothing, not
		// even itself.
		if(getValue(0)==null){return false;}if(obj==null){return false;}if(getValue(0).equals(((TableEntityForTicketBrief)obj).getValue(0))){return true;}else{return false;}
		}public int hashCode(){if(ticketBrief==null){return -1;}else{return (new Integer(this.ticketBrief.getTicketId().getNativeId())).hashCode();}}public Object getValue(int col)
		{
		// With no current site, every column reads as null.
		SiteMemento currentSite=contentController.getTabContext().getCurrentSite();if(currentSite==null){return null;}Object column=null;String id=null;TicketingServiceFacade serviceFacade=null;
		
		serviceFacade=contentController.getTabContext().getAppBusinessModel().getSite(currentSite).getTicketingServiceFacade();
		switch(col)
			{case 0:if(contentController.isNativeProvider()){id=this.ticketBrief.getTicketId().getNativeId();column=new Integer(id);}else{column=this.ticketBrief.getTicketId().getForeignId();}
				break;case 1:column=this.ticketBrief.getSynopsis();break;
			// A user lookup that throws yields a null cell rather than failing the row; status,
			// priority and category names need the facade and are null without it.
			case 2:try{if(ticketBrief.getResponsibility()!=null && serviceFacade!=null){column=serviceFacade.getUserFromId(ticketBrief.getResponsibility().getId()).getDomainConcatenatedName();}else{column=null;}break;}catch(Exception e){column=null;}break;case 3:column=this.ticketBrief.getCreationTime();break;case 4:if(serviceFacade!=null){column=serviceFacade.getStatusName(this.ticketBrief.getStatusId());}else{column=null;}break;case 5:if(serviceFacade!=null){column=serviceFacade.getPriorityName(this.ticketBrief.getPriorityId());}else{column=null;}break;case 6:column=this.ticketBrief.getDueDate();break;case 7:if(serviceFacade!=null){column=serviceFacade.getCategoryName(this.ticketBrief.getCustomCategoryID());}else{column=null;}break;case 8:try{if(ticketBrief.getCreator()!=null && serviceFacade!=null){column=serviceFacade.getUserFromId(ticketBrief.getCreator().getId()).getDomainConcatenatedName();}else{column=null;}break;}catch(Exception e){column=null;}
				break;}
		return column;
		}public void setValue(int col,Object column)
		{
		switch(col)
			{
			// Each value is cast to the brief's field type; column 0 wraps the given string in a
			// new TicketId whose second part is empty.
			case 0:ticketBrief.setTicketId(new TicketId((String)column,""));break;case 1:ticketBrief.setSynopsis((String)column);break;case 2:ticketBrief.setResponsibility((TicketUser)column);break;case 3:ticketBrief.setCreationTime((Date)column);break;case 4:ticketBrief.setStatusId((String)column);break;case 5:ticketBrief.setPriorityId((String)column);break;case 6:ticketBrief.setDueDate((Date)column);break;case 7:ticketBrief.setCustomCategoryID((String)column);break;case 8:ticketBrief.setCreator((TicketUser)column);break;}}public int getColumnCount()
		{
		// The count comes from the main table's column-name array, so it must stay in step with
		// the nine cases handled above.
		return TicketingContentController.COLUMN_NAMES_TICKET_MAIN_TABLE.length;}
	}
