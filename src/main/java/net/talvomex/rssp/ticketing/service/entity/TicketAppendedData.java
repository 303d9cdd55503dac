/*
 * Base holder for attribute-value data attached to a ticket, tagged by an identifier string that
 * subclasses such as TicketComponent override.
 */
package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;

public class TicketAppendedData implements Serializable
{
	private final String PARENT_IDENTIFIER = "PARENT";
	public static final String HOST_IDENTIFIER = "HOST";
	public static final String COMPONENT_IDENTIFIER = "COMPONENT";
	public static final String SENSORDATA_IDENTIFIER = "SENSORDATA";
	
	private TicketAVP data;
	
	/**
	 * Get the Identifier for ticket data 
	 */
	public String getIdentifier()
	{
		return PARENT_IDENTIFIER;
	}
	/**
	 * initialize member variables.
	 */
	public TicketAppendedData() 
	{
		// Starting with an empty map means getData returns null only after setData(null).
		data = new TicketAVP();
	}
	
	public TicketAVP getData() 
	{
		return data;
	}

	public void setData(TicketAVP data) 
	{
		this.data = data;
	}
	 
}
