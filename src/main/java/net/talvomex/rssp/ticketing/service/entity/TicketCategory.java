package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class TicketCategory extends TicketingConfigInstance implements Serializable
{
	/**
	 * This limit only sizes the first list; it does not stop more fields from being added.
	 */
	public static final int maxNumOfFields = 5;
	
	protected List fieldList;
	
	
	/**
	 * initialize the field list.
	 */
	public TicketCategory()
	{
		this.setFieldList(new ArrayList(maxNumOfFields));
	}
	
	/**
	 * copy cons.
	 * @param orig
	 */
	public TicketCategory(TicketCategory orig)
	{	
		super(orig);
		// The copy shares the same field list object as the original, so a change made through
		// either one is seen by both.
		this.setFieldList(orig.getFields());		
	}
	
	/**
	 * represents this object as a string.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer(super.toString());

		
		ListIterator iter = fieldList.listIterator();
		while(iter.hasNext())
		{
			// Every element must be a TicketCustomField, or this cast throws ClassCastException.
			buffer.append(((TicketCustomField)iter.next()).toString());
		}
		
		return buffer.toString();
	}

	/**
	 * get the fields for this category.
	 * @return
	 */
	public List getFields()
	{
		return fieldList;
	}
	
	/**
	 * sets the fields for this category.
	 * @param fieldList
	 */
	public void setFieldList(List fieldList)
	{
		this.fieldList = fieldList;
	}

}
