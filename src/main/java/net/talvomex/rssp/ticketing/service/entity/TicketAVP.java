/*
 * Maps attribute names to values, refuses to overwrite an existing name and can list the names.
 */
package net.talvomex.rssp.ticketing.service.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class TicketAVP extends HashMap
{
	 
	
	public void addAttributeValuePair(String attribute, Object value)
	{
		// containsKey is also true for a key mapped to null, so adding that name again still
		// throws.
		if(!containsKey(attribute))
		{
			this.put(attribute,value);
		}else{
			throw new java.lang.IllegalArgumentException("duplicate Values");
		}
	}
	
	public void removeAttributeValuePair(String attribute)
	{
		if(this.containsKey(attribute))
		{
			this.remove(attribute);
		}
	}
	
	/**
	 * Copies the keys into a new Vector in the map's unspecified iteration order, and each key
	 * must be a String.
	 */
	public Vector<String> getAttributes()
	{
		Vector<String> ret = new Vector<String>();
		Set set  = this.keySet();
		
		Iterator iterator = set.iterator();
		while(iterator.hasNext())
		{
			ret.add((String)iterator.next());
		}
		
		return ret;
	}


}
