package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;

/**
 * Selects a page of the revisions of one ticket: the ticket, the first row and the number of rows.
 */
public class TicketRevisionFilter implements Serializable
{
	/** The ticket whose revisions are wanted */
	TicketId ticketId;

	/** Contains the row start attribute */
	int rowStart;

	/** Contains the row count information */
	int rowCount;

	public TicketId getTicketId()
	{
		return ticketId;
	}

	public void setTicketId(TicketId ticketId)
	{
		this.ticketId = ticketId;
	}

	public int getRowStart()
	{
		return rowStart;
	}

	public void setRowStart(int rowStart)
	{
		this.rowStart = rowStart;
	}

	public int getRowCount()
	{
		return rowCount;
	}

	public void setRowCount(int rowCount)
	{
		this.rowCount = rowCount;
	}
}
