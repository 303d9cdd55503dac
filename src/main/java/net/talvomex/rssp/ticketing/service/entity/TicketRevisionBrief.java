/*
 * Serializable value object holding the summary of one ticket revision: ids, timestamp, status,
 * priority, synopsis, due date, author, assignee, action taken and a time-in-status count. Callers
 * fill it either all at once through the ten-argument constructor or field by field through the
 * setters after the empty constructor, and toString renders it as one line for logging.
 */
package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;
import java.util.Date;

public class TicketRevisionBrief implements Serializable
{

    private String ticketID;
	private String revisionID;
	/**
	 * Both dates start as null and stay null unless supplied, so readers must allow for a missing
	 * timestamp or due date.
	 */
	private Date ticketTimeStamp=null;
    private String ticketStatus;
    private String ticketPriority;
    private String synopsis;
    private Date dueDate=null;
    private String authorID;
    private String userIDAssigned;
    private String actionTaken;
	/**
	 * No constructor sets this count, so it reads 0 until setTimeInStatus is called, and toString
	 * leaves it out.
	 */
	private int timeInStatus = 0;


	/**
	 * Leaves every reference field null and timeInStatus at 0, for callers that populate the
	 * object through setters.
	 */
	public TicketRevisionBrief()
	{
	}

 	/**
 	 * Arguments are stored exactly as passed, with no checks, so nulls are kept. Eight of the
 	 * parameters are Strings, so swapping two of them still compiles but puts the values in the
 	 * wrong fields.
 	 */
 	public TicketRevisionBrief(String ticketID,
                    String revisionID,
                    Date ticketTimeStamp,
                    String ticketStatus,
                    String ticketPriority,
                    String synopsis,
                    Date dueDate,
                    String authorID,
                    String userIDAssigned,
                    String actionTaken)
 	{
		this.ticketID = ticketID;
		this.revisionID = revisionID;
		this.ticketTimeStamp = ticketTimeStamp;
		this.ticketStatus = ticketStatus;
		this.ticketPriority = ticketPriority;
		this.synopsis = synopsis;
		this.dueDate = dueDate;
		this.authorID = authorID;
		this.userIDAssigned = userIDAssigned;
		this.actionTaken = actionTaken;
	}


	public void setTimeInStatus(int iTimeInStatus)
	{
		timeInStatus = iTimeInStatus;
	}

	public int getTimeInStatus()
	{
		return timeInStatus;
	}

	public String getTicketID()
	{
		return ticketID;
	}

	public void setTicketID(String ticketID)
	{
		this.ticketID = ticketID;
	}

	public String getRevisionID()
	{
		return revisionID;
	}

	public void setRevisionID(String revisionID)
	{
		this.revisionID = revisionID;
	}

	public Date getTicketTimeStamp()
	{
		return ticketTimeStamp;
	}

	public void setTicketTimeStamp(Date ticketTimeStamp)
	{
		this.ticketTimeStamp = ticketTimeStamp;
	}


	public String getTicketStatus()
	{
		return ticketStatus;
	}

	public void setTicketStatus(String ticketStatus)
	{
		this.ticketStatus = ticketStatus;
	}

	public String getTicketPriority()
	{
		return ticketPriority;
	}

	public void setTicketPriority(String ticketPriority)
	{
		this.ticketPriority = ticketPriority;
	}

	public String getSynopsis()
	{
		return synopsis;
	}

	public void setSynopsis(String synopsis)
	{
		this.synopsis = synopsis;
	}

	public Date getDueDate()
	{
		return dueDate;
	}

	public void setDueDate(Date dueDate)
	{
		this.dueDate = dueDate;
	}

	public String getAuthorID()
	{
		return authorID;
	}

	public void setAuthorID(String authorID)
	{
		this.authorID = authorID;
	}

	public String getUserIDAssigned()
	{
		return userIDAssigned;
	}

	public void setUserIDAssigned(String userIDAssigned)
	{
		this.userIDAssigned = userIDAssigned;
	}

	public String getActionTaken()
	{
		return actionTaken;
	}

	public void setActionTaken(String actionTaken)
	{
		this.actionTaken = actionTaken;
	}

	public String toString()
	{
		// Appending a null reference writes the text null, and dates print through Date.toString.
		// An object built with the empty constructor therefore yields "ticketID = null revisionID
		// = null" and so on.
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("ticketID = ");
		sBuffer.append(ticketID);

		sBuffer.append(" revisionID = ");
		sBuffer.append(revisionID);

		sBuffer.append(" ticket TimeStamp = ");
		sBuffer.append(ticketTimeStamp);

		sBuffer.append(" ticket status = ");
		sBuffer.append(ticketStatus);

		sBuffer.append(" ticket Priority = ");
		sBuffer.append(ticketPriority);

		sBuffer.append(" synopsis = ");
		sBuffer.append(synopsis);

		sBuffer.append(" due date = ");
		sBuffer.append(dueDate);

		// The label carries two leading spaces, unlike the other labels, so output parsers must
		// not assume single spacing.
		sBuffer.append("  author ID = ");
		sBuffer.append(authorID);

		sBuffer.append(" user ID Assigned = ");
		sBuffer.append(userIDAssigned);

		sBuffer.append(" action taken = ");
		sBuffer.append(actionTaken);

		return sBuffer.toString();
	}// end method toString





}// end class TicketRevisionBrief
