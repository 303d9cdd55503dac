/*
 * String-to-String parameter bag backed by a HashMap, with helpers that store booleans as the
 * strings true and false.
 */
package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class TicketingConfigParams implements Serializable
{

	protected HashMap params;
	
	public TicketingConfigParams()
	{
		params = new HashMap( 4 );
	}
	
	public String getParam( String key )
	{
		return ( String )params.get( key );
	}
	
	public boolean getBooleanParam( String key )
	{
		// Only the exact string true gives true; a missing key, a null value, TRUE or yes all give
		// false.
		if ( getParam( key ) == null || ! getParam( key ).equals( "true" ) )
		{
			return false;
		}
		else
		{
			return true;
		}		
	}
	
	public void setBooleanParam( String key, boolean trueOrFalse )
	{
		// A null key is ignored and nothing is stored.
		if ( key != null )
		{
			if ( trueOrFalse )
			{
				setParam( key, "true" );
			}
			else
			{
				setParam( key, "false" );
			}
		}		
	}
	
	public void setParam( String key, String value )
	{
		if ( key != null )
		{
			// A null value is stored as given, and getParam then returns null for that key.
			params.put( key, value );
		}
	}
	
	public Set getKeys()
	{
		return params.keySet();
	}
		
	public Collection getParams()
	{
		return params.values();
	}
	
	public int size()
	{
		return getKeys().size();
	}
		
}//end class TicketingConfigParams
