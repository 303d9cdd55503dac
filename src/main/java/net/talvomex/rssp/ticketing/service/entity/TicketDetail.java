package net.talvomex.rssp.ticketing.service.entity;

import java.util.Vector;

/**
 * This class holds all the detail for a ticket. This includes
 * All the data which is part of {@link TicketBrief} , custom field data
 * and response data.
 * 
 */
public class TicketDetail extends TicketBrief
{

	/** default custom category id */
	protected String customCategoryID = TicketBrief.DEFAULT_CUSTOM_CATEGORY_ID;

	/** host detail */
	protected Vector<TicketAppendedData> appendedData;

	/** ticket custom data */
	protected Vector<TicketCustomField> customFields;

	/** ticket custom field data */
	protected Vector<TicketCustomFieldData> customFieldData;

	/** ticket reponses */
	protected Vector<TicketResponse> ticketResponses;

	/** sensor data for a ticket. */
	protected TicketFilterSensorData filterSensorData;

	/** to check when ticket is saved in tag by which group */
	protected boolean isNewTicket = false;

	/**
	 * default constructor
	 *
	 */
	public TicketDetail()
	{
	}

	/**
	 * gets the custom category id
	 */
	public String getCustomCategoryID()
	{
		return customCategoryID;
	}

	/**
	 * sets the custom category id
	 */
	public void setCustomCategoryID(String customCategoryID)
	{
		this.customCategoryID = customCategoryID;
	}
   
	/**
	 * Returns the action atributes
	 */
	public String getActions() 
	{
		return actions;
	}
    
	/**
	 *  set the action attributes
	 */
	public void setActions(String actions) 
	{
		this.actions = actions;
	}

	/**
	 * get the appended data {@link #appendedData}
	 * @return
	 */
	public Vector<TicketAppendedData> getAppendedData()
	{
		return appendedData;
	}
	
	/**
	 * set the appended data.
	 */
	public void setAppendedData(Vector<TicketAppendedData> parentData)
	{
		this.appendedData = parentData;
	}

	/**
	 * Gets the custom field data.
	 * @return
	 */
	public Vector<TicketCustomFieldData> getCustomFieldData()
	{
		return customFieldData;
	}
	
	/**
	 * sets the custom field data.
	 * @param customFieldData
	 */
	public void setCustomFieldData(Vector<TicketCustomFieldData> customFieldData)
	{
		this.customFieldData = customFieldData;
	}

	/**
	 * get the sensor data.
	 * @return
	 */
	public TicketFilterSensorData getFilterSensorData()
	{
		return filterSensorData;
	}
	
	/**
	 * set the sensor data.
	 * @param filterSensorData
	 */
	public void setFilterSensorData(TicketFilterSensorData filterSensorData)
	{
		this.filterSensorData = filterSensorData;
	}
	
	/**
	 * returns the string representation of the object 
	 */
	public String toString()
	{
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(" ticket TimeStamp = ");
		sBuffer.append(creationTime);

		sBuffer.append(" ticket custom category id = ");
		sBuffer.append(customCategoryID);

		sBuffer.append(" ticket provider id = ");
		sBuffer.append(providerId);

		// The foreign ticket id label is printed without its value.
		sBuffer.append(" foreign ticket id = ");
		
		sBuffer.append(" creator user ID  = ");
		sBuffer.append(getCreatorUserId());
		return sBuffer.toString();
	}

	/**
	 * Sets the customfields {@link #customFields}
	 * @param vecCustomFields
	 */
	public void setCustomField(Vector<TicketCustomField> vecCustomFields)
	{
		this.customFields = vecCustomFields;
	}
	
	/**
	 * Returns the custom fields {@link #customFields}
	 * @return
	 */
	public Vector<TicketCustomField> getCustomFields()
	{
		return customFields;
	}

	/**
	 * Sets the ticket responses {@link #ticketResponses}
	 * @param responses
	 */
	public void setTicketResponses(Vector<TicketResponse> responses)
	{
		ticketResponses = responses;
	}
	
	/**
	 * Gets the ticket responses
	 */
	public Vector<TicketResponse> getTicketResponses()
	{
		return ticketResponses;
	}

	/**
	 * This flag is used to indicate whether the ticket is 
	 * to be marked with the new ticket tag or not
	 * @return
	 */
	public boolean isNewTicket()
	{
		return isNewTicket;
	}


	/**
	 * Sets the new ticket flag
	 * @param newTicket
	 */
	public void setNewTicket(boolean newTicket)
	{
		isNewTicket = newTicket;
	}

	/**
	 * If there is custom field data then return true; otherwise, return false.
	 * @return boolean
	 */
	public boolean hasCustomFieldData() {
		boolean hasCustomFieldData = false;
		// A null vector and an empty vector are both treated as "no data".
		if (null != customFieldData && !customFieldData.isEmpty())
		{
			hasCustomFieldData = true;
		}
		return hasCustomFieldData;
	}
	// marks a manual ticket from the vulnerability view
	 private boolean  bIsVulTicket = false;
	public void setIsVulTicket(boolean bool)
	{
	  bIsVulTicket = bool;
	}
	
	public boolean isVulTicket()
	{
	  return  bIsVulTicket;
	}
		
}
