package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;

/**
 * equals compares only the group id and hashCode is not overridden, so equal groups can hash
 * differently in hash-based collections.
 */
public class OSGroup implements Serializable
{
	/** The operating system group name */
	private String m_strOSGroupName;
	
	/** variable used to store operating group id */
	private int m_iOSGroupID;

	/**
	 * Instance initializer which initializes the instance attribute
	 * 
	 * @param groupID operating system group id
	 * @param groupName operating system group name
	 */
	public OSGroup(int groupID, String groupName)
	{
		m_iOSGroupID = groupID;
		m_strOSGroupName = groupName;
	}

	/**
	 * Returns the operating system group 
	 * 
	 * @return OSGroupName operating system name
	 */
    public String toString()
    {
    	return m_strOSGroupName;
    }
    
	/**
	 * Returns the operating system group 
	 * 
	 * @return OSGroupName operating system name
	 */
    public String getOSGroupName()
    {
    	return m_strOSGroupName;
    }
    
	/**
	 * Returns the operating system id
	 * 
	 * @return OSGroupID operating system ID
	 */
	public int getOSGroupID()
	{
		return m_iOSGroupID;
	}
	
	public void setOSGroupID(int id)
	{
		m_iOSGroupID = id;
	}

	public void setOSGroupName(String name)
	{
		m_strOSGroupName = name;
	}
	// Overrides the equals method
    public boolean equals(Object obj)
    {
        // A group with the same id but a different name counts as equal.
        if(obj == null || !(obj instanceof OSGroup))
        	return false;
        return ((OSGroup)obj).getOSGroupID() == m_iOSGroupID;	
    }

}
