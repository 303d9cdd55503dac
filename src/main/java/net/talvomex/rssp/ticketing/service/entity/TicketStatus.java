/*
 * Configuration entry for one ticket status, adding resolved, purgeable and working-status flags
 * to the id, name and description inherited from TicketingConfigInstance; all three flags start
 * false.
 */
package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;

public class TicketStatus extends TicketingConfigInstance implements	Serializable
{

	protected boolean isResolved = false;
	protected boolean isPurgeable = false;
	protected boolean isInWorkingStatus = false;
	
	public boolean isResolved()
	{
		return isResolved;
	}
	
	public void setIsResolved( boolean isResolved )
	{
		this.isResolved = isResolved;
	}
	
	public boolean isPurgeable()
	{
		return isPurgeable;
	}
	
	public void setIsPurgeable( boolean isPurgeable )
	{
		this.isPurgeable = isPurgeable;
	}
	
	public boolean isInWorkingStatus()
	{
		return isInWorkingStatus;
	}
	
	public void setInWorkingStatus( boolean isInWorkingStatus )
	{
		this.isInWorkingStatus = isInWorkingStatus;
	}
		
	public String toString()
	{
		// Extends the parent's ID, name and description text with isStock, isResolved and
		// isPurgeable; isInWorkingStatus is not printed.
		StringBuffer buffer = new StringBuffer( super.toString() );	
		buffer.append( ", isStock = " ).append(  new Boolean( this.isStock ).toString() );
		buffer.append( ", isResolved = " ).append(  new Boolean( this.isResolved ).toString() );
		buffer.append( ", isPurgeable = " ).append( new Boolean( this.isPurgeable ).toString() );
		return buffer.toString();
	}
	
}//end class TicketStatus
