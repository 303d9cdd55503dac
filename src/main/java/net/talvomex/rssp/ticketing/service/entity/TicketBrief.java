package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * This is class represents brief information about a ticket. 
 * The brief information includes everything apart from 
 * custom field data and response data.
 * 
 */
public class TicketBrief implements Serializable
{
	public static final int AGENT_TICKET = 1;
	public static final int ASSET_TICKET = 2;
	public static final int SENSOR_DATA_TICKET = 3;
	
	/** default custom category id */
	public static final String DEFAULT_CUSTOM_CATEGORY_ID = "1";

	
	/** provider ID */
	protected String providerId;
	
	/** ticket id */
	protected TicketId ticketId;
	
	/** revision id */
	protected String revisionId;
	
	/** synopsis 	*/
	protected String synopsis;

	/** actions */
	protected String actions;
	
	/** user responsibility */
	protected TicketUser responsibility;
	
	/** creation time */
	protected Date creationTime;
	
	/** creator */
	protected TicketUser creator;
	
	/** status */
	protected String statusId;
	
	/** priority */
	protected String priorityId;
	
	/** due date */
	protected Date dueDate;
	
	/**
	 * This status id is compared as a string, so "6" and " 6" are different values.
	 */
	public static final String PendingSystemVerificationStatusID = "6";

	protected int ticketType;
	
	/**
	 * Every brief starts in the default category, "1". TicketDetail declares its own field with
	 * the same name, which hides this one.
	 */
	protected String customCategoryID = DEFAULT_CUSTOM_CATEGORY_ID;
	
	/** revision author */
	protected TicketUser revisionAuthor;

	/** revision time */
	protected Date revisionTime;	
	
	
	/** flag to indicate whether status changed or not */
	protected boolean statusChanged = false;
	
	/** flag to indicate whether responsibility changed or not */
	protected boolean responsibilityChanged = false;
	
	/** flag to indicate whether due date changed or not */
	protected boolean dueDateChanged = false;
	
	/** flag to indicate whether priority changed or not */
	protected boolean priorityChanged = false;

	
	/**
	 * Gets the custom category id
	 */
	public String getCustomCategoryID()
	{
		return customCategoryID;
	}
	
	/**
	 * sets the custom category id
	 */
	public void setCustomCategoryID(String categoryID)
	{
		customCategoryID = categoryID;
	}


	
	/**
	 * Constructor method
	 *
	 */
	public TicketBrief() 
	{}
	
	/** 
		*Overloaded initialization of member function
		*/
	public TicketBrief(
		TicketId tId,
		String synopsis,
		String actions,
		TicketUser responsibility,
		Date cTime,
		TicketUser creator,
		String statusId,
		String priorityId,
		Date dueDate,
		String providerId,
		String revisionId)
	{
		this.ticketId = tId;
		this.synopsis = synopsis;
		this.actions = actions;
		this.responsibility = responsibility;
		this.creationTime = cTime;
		this.creator = creator;
		this.statusId = statusId;
		this.priorityId = priorityId;
		this.dueDate = dueDate;
		this.providerId = providerId;
		// The revision id is the only value that goes through its setter, so an override of
		// setRevisionId in a subclass also runs during construction.
		setRevisionId(revisionId);
	}

	/**
	 * gets the ticket id {@link TicketId}
	 */
	public TicketId getTicketId()
	{
		return ticketId;
	}
	
	public void setTicketId(TicketId ticketId)
	{
 		this.ticketId = ticketId;
	}
	
	/**
	 * gets the native ticket id {@link TicketId#getNativeId()}
	 */
	public String getNativeTicketId()
	{
		if(ticketId == null)
			return null;
		return ticketId.getNativeId();
	}

	public void setNativeTicketId(String nativeTicketId)
	{
		// A missing TicketId is created with an empty foreign id, and then the native id is set.
		if(ticketId == null)
			ticketId = new TicketId(nativeTicketId, "");
		ticketId.setNativeId(nativeTicketId);
	}
	
	public int getTicketType()
	{
		return ticketType;
	}

	public void setTicketType(int ticketType)
	{
		this.ticketType = ticketType;
	}

	public String getProviderId()
	{
		return providerId;
	}
	public void setProviderId(String providerId)
	{
		this.providerId = providerId;
	}

	public String getForeignTicketId()
	{
		if(ticketId == null)
			return null;
		return ticketId.getForeignId();
	}
	
	public void setForeignTicketId(String foreignTicketId)
	{
		// This mirrors setNativeTicketId: the native id becomes the empty string when no TicketId
		// exists yet.
		if(ticketId == null)
			ticketId = new TicketId("", foreignTicketId);
		ticketId.setForeignId(foreignTicketId);
	}

	public String getCreatorUserId()
	{
		if(creator == null)
			return null;
		return creator.getId();
	}
	
	public void setCreatorUserId(String creatorUserId) 
	{
		// A missing creator is created before the id is set, so afterwards getCreatorUserId
		// returns the value given here.
		if(creator == null)
			creator = new TicketUser();
		creator.setId(creatorUserId);
	}
	/**
	 * @param revisionId The revisionId to set.
	 */
	public void setRevisionId(String revisionId) 
	{
		this.revisionId = revisionId;
	}

	/**
	 * @return Returns the revisionId.
	 */
	public String getRevisionId() 
	{
		return revisionId;
	}

	/**
	 * @return Returns the synopsis.
	 */
	public String getSynopsis() 
	{
		return synopsis;
	}
	/**
	 * @param synopsis The synopsis to set.
	 */
	public void setSynopsis(String synopsis) 
	{
		this.synopsis = synopsis;
	}
	/**
	 * @return Returns the actions.
	 */
	public String getActions() 
	{
		return actions;
	}
	/**
	 * @param actions The actions to set.
	 */
	public void setActions(String actions) 
	{
		this.actions = actions;
	}
	/**
	 * @return Returns the responsibility.
	 */
	public TicketUser getResponsibility() 
	{
		return responsibility;
	}
	/**
	 * @param responsibility The responsibility to set.
	 */
	public void setResponsibility(TicketUser responsibility) 
	{
		this.responsibility = responsibility;
	}
	/**
	 * @return Returns the statusId.
	 */
	public String getStatusId() 
	{
		return statusId;
	}
	/**
	 * @param statusId The statusId to set.
	 */
	public void setStatusId(String statusId) 
	{
		this.statusId = statusId;
	}
	/**
	 * @return Returns the priorityId.
	 */
	public String getPriorityId() 
	{
		return priorityId;
	}
	/**
	 * @param priorityId The priorityId to set.
	 */
	public void setPriorityId(String priorityId) 
	{
		this.priorityId = priorityId;
	}
	/**
	 * @return Returns the dueDate.
	 */
	public Date getDueDate() 
	{
		return dueDate;
	}
	/**
	 * @param dueDate The dueDate to set.
	 */
	public void setDueDate(Date dueDate) 
	{
		this.dueDate = dueDate;
	}
	/**
	 * @return Returns the creationTime.
	 */
	public Date getCreationTime() 
	{
		return creationTime;
	}
	/**
	 * @param creationTime The creationTime to set.
	 */
	public void setCreationTime(Date creationTime) 
	{
		this.creationTime = creationTime;
	}
	/**
	 * @return Returns the creator.
	 */
	public TicketUser getCreator() 
	{
		return creator;
	}
	/**
	 * @param creator The creator to set.
	 */
	public void setCreator(TicketUser creator) 
	{
		this.creator = creator;
	}
	
	/**
	 * gets the string representation for the object.
	 */
	public String toString()
	{
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(" ticket TimeStamp = ");
		sBuffer.append(creationTime);
		sBuffer.append(" ticket custom category id = ");
		// The category label is printed without its value, and so are the foreign id and creator
		// labels, so those parts of the output always stay empty.
		sBuffer.append(" ticket provider id = ");
		sBuffer.append(providerId);
		sBuffer.append(" foreign ticket id = ");
		sBuffer.append(" creator user Id  = ");
		return sBuffer.toString();
	}
	
	/**
	 * Returns the flag indicating whether status changed or not 
	 * for the multi ticket update functionality.
	 * @return
	 */
	public boolean isStatusChanged()
	{
		// The four changed flags only mark which fields a multi-ticket update should apply; the
		// setters for the matching values never set them.
		return statusChanged;
	}

	/**
	 * Sets the flag wheather a status change or not.
	 * For multi ticket update functionality
	 * @param statusChanged
	 */
	public void setStatusChanged(boolean statusChanged)
	{
		this.statusChanged = statusChanged;
	}

	/**
	 * Returns the flag indicating whether responsibility changed or not 
	 * for the multi ticket update functionality.
	 * @return
	 */
	public boolean isResponsibilityChanged()
	{
		return responsibilityChanged;
	}

	/**
	 * Sets the flag indicating whether resposibility changed or not 
	 * for the multi ticket update functionality.
	 * @param responsibilityChanged
	 */
	public void setResponsibilityChanged(boolean responsibilityChanged)
	{
		this.responsibilityChanged = responsibilityChanged;
	}

	/**
	 * Returns the flag indicating whether due date changed or not
	 * for the multi ticket update functionality.
	 * @return
	 */
	public boolean isDueDateChanged()
	{
		return dueDateChanged;
	}

	/**
	 * Sets the flag indicating whether dueDate changed or not
	 * for the multi ticket update functionality.
	 * @param dueDateChanged
	 */
	public void setDueDateChanged(boolean dueDateChanged)
	{
		this.dueDateChanged = dueDateChanged;
	}

	/**
	 * Returns the flag indicating whether priority changed or not
	 * for the multi ticket update functionality.
	 * @return
	 */
	public boolean isPriorityChanged()
	{
		return priorityChanged;
	}

	/**
	 * Sets the flag indicating whether priority changed or not
	 * for the multi ticket update functionality
	 * @param priorityChanged
	 */
	public void setPriorityChanged(boolean priorityChanged)
	{
		this.priorityChanged = priorityChanged;
	}
	
	/**
	 * Returns the revision author attribute.
	 * @return
	 */
	public TicketUser getRevisionAuthor()
	{
		return revisionAuthor;
	}
	
	/**
	 * Sets the revision author attribuute.
	 * @param revisionAuthor
	 */
	public void setRevisionAuthor(TicketUser revisionAuthor)
	{
		this.revisionAuthor = revisionAuthor;
	}
	
	/**
	 * Returns the revision time attribute.
	 * @return
	 */
	public Date getRevisionTime()
	{
		return revisionTime;
	}
	
	/**
	 * Sets the revision time attribute.
	 * @param revisionTime
	 */
	public void setRevisionTime(Date revisionTime)
	{
		this.revisionTime = revisionTime;
	}	
}
