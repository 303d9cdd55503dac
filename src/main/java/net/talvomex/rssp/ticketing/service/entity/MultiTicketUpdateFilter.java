package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * This class contains information for a ticket update
 *
 */

public class MultiTicketUpdateFilter implements Serializable
{
	/** Separated list of ids */
	protected String ticketIds;
	
	/**
	 * Ids are stored as one string and are split with the separator from getIdSeparator; the two
	 * values must be set together to be read correctly.
	 */
	public void setTicketIds(String ids)
	{
		ticketIds = ids;
	}
	
	/** Separator used in the list of ids */
	public String getIdSeparator()
	{
		return idSeparator;
	}
	
	public void setIdSeparator(String sep)
	{
		idSeparator=sep;
	}
	
	/**
	 * This field stays null until setIdSeparator is called.
	 */
	protected String idSeparator;

	/** revision author */
	protected String revisionAuthorId = null;
	
	/** user responsibility */
	protected String responsibilityId = null;
	
	/** priority */
	protected String priorityId = null;
	
	/** status */
	protected String statusId = null;
	
	/** due date */
	protected Date dueDate = null;

	/**
	 * List of tickets currently displayed on multi-update view.
	 */
	protected List<TicketBrief> ticketList;

	public MultiTicketUpdateFilter(){}
	
	public String getTicketIds()
	{
		return ticketIds;
	}
	
	public String getPriority()
	{
		return priorityId;
	}
	
	public String getStatus()
	{
		return statusId;
	}
	
	public String getResponsibility()
	{
		return responsibilityId;
	}
	
	public Date getDueDate()
	{
		return dueDate;
	}
	
	
	/**
	 * Gets the revision author id.
	 */
	public String getRevisionAuthorId()
	{
		return revisionAuthorId;
	}
	
	/**
	 * set the revision author id
	 */
	public void setRevisionAuthorId(String revisionAuthorId)
	{
		this.revisionAuthorId = revisionAuthorId;
	}
	
	public void setPriority(String priorityId)
	{
		this.priorityId = priorityId;
	}
	
	public void setStatus(String statusId)
	{
		this.statusId = statusId;
	}
	
	/**
	 * The method name is spelled differently from the getter; callers that look it up by name must
	 * use this spelling.
	 */
	public void setResponsiblity(String responsibility)
	{
		responsibilityId = responsibility;
	}
	
	public void setDueDate(Date dueDate)
	{
		this.dueDate = dueDate;
	}
	
	public List<TicketBrief> getTicketList() 
	{
		return ticketList;
	}

	public void setTicketList(List<TicketBrief> ticketList)
	{
		this.ticketList = ticketList;
	}
}
