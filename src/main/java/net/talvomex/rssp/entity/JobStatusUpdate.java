package net.talvomex.rssp.entity;

import net.talvomex.jms.IssMessage;

/** This object notifies subscribers when a job has been updated.
 * @see IssMessage
 */
public class JobStatusUpdate
	extends IssMessage
{
	/**
	 * Sends the changed entity and its type straight through to IssMessage.
	 */
	public JobStatusUpdate( Object changedEntity, String type )
	{
		super( changedEntity, type );
	}
}
