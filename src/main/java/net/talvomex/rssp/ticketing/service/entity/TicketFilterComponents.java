package net.talvomex.rssp.ticketing.service.entity;

import java.util.List;

/**
 * Represents the tickets that are default filters for a specified component.
 * 
 */
public class TicketFilterComponents extends TicketFilterIDList {

	/**
	 * Default constructor.
	 */
	public TicketFilterComponents()
	{
		super();
	}
	
	/**
	 * Constructs a ticket filter with the specified list of component IDs.
	 * @param listIDs A List of component IDs.
	 */
	public TicketFilterComponents(List<Integer> listIDs)
	{
		// The ID list is handed to the superclass as it is.
		super(listIDs);
	}
	
	/**
	 * Gets the type of objects this TicketFilter selects.
	 * @return <B>String</B> - "component".
	 */
	public String getObjectType() {
		return "component";
	}
}
