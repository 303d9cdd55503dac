/*
 * An IssMessage carrying a changed entity and type plus a refresh flag; a null forceRefresh makes
 * isForceContentRefresh throw on unboxing.
 */
package net.talvomex.rssp.entity;

import net.talvomex.jms.IssMessage;

public class LocalConsoleTreeChange
extends IssMessage
{

	public LocalConsoleTreeChange(Object changedEntity, 
			String type, Boolean forceRefresh)
	{
		super(changedEntity, type);		
		forceContentRefresh = forceRefresh;
	}
	
	public boolean isForceContentRefresh()
	{
		return forceContentRefresh;
	}
	
	private Boolean forceContentRefresh;
}
