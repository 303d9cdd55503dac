package net.talvomex.rssp.ccengine.applicationdata;

import net.talvomex.jms.IssMessage;

/**
 * This class represents a JMS message object for core event handling.
 * 
 *
 */
public class SPCoreUpdateJobShutdownServerMessage extends IssMessage
{	
	/**
	 * Creates a new message object from an object.
	 * 
	 * @param obj				Object to encapsulate.
	 * @param messageType		The message type.
	 */
	public SPCoreUpdateJobShutdownServerMessage( Object obj,String messageType )
	{		
		// The payload and the type are passed through unchanged.
		super( obj,messageType );
	}	
}
