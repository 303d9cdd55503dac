/*
 * Passes a payload and a type, such as TYPE_ENTITLEMENTS_CHANGED, to the IssMessage base class.
 */
package net.talvomex.rssp.licensing;

import net.talvomex.jms.IssMessage;

public class EntitlementsMessage 
	extends IssMessage
{
	public static final String TYPE_ENTITLEMENTS_CHANGED = "entitlementsChanged";
	
	public EntitlementsMessage( Object payload, String type ) 
	{
		super( payload, type );
	}
}
