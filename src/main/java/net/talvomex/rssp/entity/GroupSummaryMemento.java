/*
 * Snapshot of one group: its name, description, host count, active and inactive sensor counts, and
 * a map of policies for each role. All of it is set once at construction. Counts come back as
 * Integers, and the total is active plus inactive. getGroupPolicyHTML turns the policy map into
 * rows using a pattern the caller supplies.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides a snapshot of a group's current status.
 */

public class GroupSummaryMemento
	implements Serializable
{	
	private String groupName;
	private String groupDescription;
	private int hostCount, activeSensors, inactiveSensors;
	private Map mapGroupPolicies;
	
	/**
	 * Added to a role's policy text when that role's child-group flag is non-zero.
	 */
	private String SUBGROUPS_DIFFER = "; 1 or more child groups use different policy."; 
			
	public GroupSummaryMemento(
		String groupName,
		String groupDescription,
		int hostCount,
		int activeSensors,
		int inactiveSensors,
		Map mapGroupPolicies)
	{
		this.groupName = groupName;
		this.groupDescription = groupDescription;
		this.hostCount = hostCount;
		this.activeSensors = activeSensors;
		this.inactiveSensors = inactiveSensors;
		this.mapGroupPolicies = mapGroupPolicies;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public String getGroupDescription()
	{
		// A null description comes back as an empty string, so callers can show it directly.
		if(groupDescription == null)
		{
			return "";
		}
		return groupDescription;
	}

	public Integer getHostCount()
	{
		return new Integer(hostCount);
	}
	
	public Integer getActiveSensors()
	{
		return new Integer(activeSensors);
	}

	public Integer getInactiveSensors()
	{
		return new Integer(inactiveSensors);
	}

	public Integer getTotalSensors()
	{
		// Worked out on each call, so 5 active and 2 inactive give 7.
		return new Integer(activeSensors + inactiveSensors);
	}
	

	// The map's keys are Roles; each value is a List holding the
	// policy string at index 1 and the child-group flag at index 2.
	// Each role is formatted into one row with rowPattern.
	public String getGroupPolicyHTML(String rowPattern)
	{
		StringBuffer html = new StringBuffer();
		
		// Rows follow the key set's iteration order, so their order depends on the kind of map
		// passed in.
		for(Iterator iterator = mapGroupPolicies.keySet().iterator(); iterator.hasNext();)
		{
			Role role = (Role)iterator.next();
			List roleList = (List)mapGroupPolicies.get(role);
			String policy = (String) roleList.get(1);
			Integer subGroupFlag = (Integer)roleList.get(2);
			String subGroup = (subGroupFlag.intValue() != 0) ? SUBGROUPS_DIFFER : ""; 
			// {0} receives the role name and {1} the policy plus any suffix. With pattern "{0}:
			// {1}", role "Web", policy "Strict" and flag 1, this gives "Web: Strict; 1 or more
			// child groups use different policy.".
			String roleRow = 
				MessageFormat.format(
					rowPattern, 
					new Object[] { 
						role.getName(), 
						policy + subGroup });
			
			html.append(roleRow);
		}
			
		return html.toString();
	}
	
	private String getPolicyString(String groupPolicy)
	{
		return groupPolicy == null ? "&lt;no policy&gt;" : groupPolicy;
	}

}
