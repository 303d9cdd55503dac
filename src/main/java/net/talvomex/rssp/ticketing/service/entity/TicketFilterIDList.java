package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This abstract class represents a list of IDs that are used to build a filter
 * list for Ticket queries.
 *
 * @see TicketFilterHosts
 * @see TicketHost
 */
public abstract class TicketFilterIDList implements Serializable
{
	protected List<Integer> listIDs;
	public static String DEFAULT_DELIMITER = ",";
	protected String strDelimiter;

	public TicketFilterIDList()
	{
		// Passing null here makes the other constructor create an empty list, so listIDs starts
		// non-null.
		this(null);
	}
	
	public TicketFilterIDList(List<Integer> Ids)
	{
		// Every instance starts with the shared default delimiter; a later change to
		// DEFAULT_DELIMITER affects only objects built after it.
		strDelimiter = DEFAULT_DELIMITER;
		
		if(null == Ids)
		{
			listIDs = new ArrayList<>();
		}
		else
		{
			// The caller's list is stored as given, so the caller and this object share it.
			listIDs = Ids;
		}
	}
	
	public String getDelimiter()
	{
		return strDelimiter;
	}
	public void setDelimiter(String delimiter)
	{
		strDelimiter = delimiter;
	}
	
	public List<Integer> getIDList()
	{
		return listIDs;
	}
	public void setIDList(List<Integer> list)
	{
		// Unlike the constructor, a null here is stored as is and getCommaSeparatedList will then
		// throw.
		listIDs = list;
	}
	
	/**
	 * Joins the IDs with strDelimiter; for example [4, -1, 7] gives "4,7" and an empty list gives
	 * "".
	 */
	public String getCommaSeparatedList()
	{
		StringBuffer idList = new StringBuffer();
		Integer obj;
		int size = listIDs.size();

		for (int i = 0; i < size; i++)
		{
			obj = listIDs.get(i);
			
			// IDs of -1 are skipped
			if(obj != -1)
			{
				// The delimiter goes before every ID but the first one written, so a skipped first
				// ID leaves no leading delimiter.
				if (idList.length() > 0)
				{
					idList.append(strDelimiter);
				}

				idList.append(obj);
			}
		}
		return idList.toString();
	}
	
	abstract public String getObjectType();
}
