/*
 * Carries the criteria for a ticket list query: group and recursion, principal, paging by start
 * row and count, provider, ordering, IP lists and a host query. It only stores values, and
 * applying them is left to whoever reads the accessors.
 */
package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;

import net.talvomex.rssp.entity.HostQuery;

/**
 * The fields have package access, so classes in this package can set them without the accessors.
 * Unset ints are 0, booleans are false and references are null.
 */
public class TicketBriefFilter  implements Serializable
{

	/** Contains the group ID */

	int groupID;
	
	
	boolean recursive;
	
	
	String principalID;
	
	/** Contains the row start attribute */
	
	int rowStart;
	
	
	/** Conatins the row count information */
	
	int rowCount;
	
	/** Contains the provider id information**/
	
	int providerID;
	
	/** The list of attributes use for ordering */
	String orderList;
	
	/** If true return all tickets*/
	boolean returnAllTickets = false;
	
	/**
	 * This and ipList are kept as raw strings, and no splitting or format check happens here.
	 */
	String ipRangeList;
	
	String ipList;
	
	/** The hostQuery object used for querying.*/
	HostQuery hostQuery;
	
   public HostQuery getHostQuery()
	{
		return hostQuery;
	}

	public void setHostQuery(HostQuery hostQuery)
	{
		this.hostQuery = hostQuery;
	}
   
	public void setIpList(String ip_list)
	{
		ipList = ip_list;
	}
	
	public String getIpList()
	{
		return ipList;
	}
	
	public void setIpRangeList(String ip_list)
	{
		ipRangeList = ip_list;
	}
	
	public String getIpRangeList()
	{
		return ipRangeList;
	}
	
	public void setReturnAllTickets(boolean bool)
	{
		returnAllTickets = bool;
	}
	
	/**
	 * The name matches the field rather than an is/get form, so JavaBeans introspection does not
	 * treat it as a getter.
	 */
	public boolean returnAllTickets()
	{
		return returnAllTickets;
	}
	
	
	
	public void setOrderList(String orderList)
	{
		this.orderList = orderList; 
	}

	public String getOrderList()
	{
		return orderList;
	}
	
	
	public int getGroupID()
	{
		return groupID;
	}


	public void setGroupID(int groupID)
	{
		this.groupID = groupID;
	}


	public boolean isRecursive()
	{
		return recursive;
	}


	public void setRecursive(boolean recursive)
	{
		this.recursive = recursive;
	}


	public String getPrincipalID()
	{
		return principalID;
	}


	public void setPrincipalID(String principalID)
	{
		this.principalID = principalID;
	}


	public int getRowStart()
	{
		return rowStart;
	}


	/**
	 * There is no range check, so negative or zero values are stored as given, and the same
	 * applies to setRowCount.
	 */
	public void setRowStart(int rowStart)
	{
		this.rowStart = rowStart;
	}


	public int getRowCount()
	{
		return rowCount;
	}


	public void setRowCount(int rowCount)
	{
		this.rowCount = rowCount;
	}


	public int getProviderID()
	{
		return providerID;
	}


	public void setProviderID(int providerID)
	{
		this.providerID = providerID;
	}


	

}
