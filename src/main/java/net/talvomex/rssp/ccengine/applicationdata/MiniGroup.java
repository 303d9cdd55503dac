/*
 * Group whose toString prefixes the name with its ID unless the ID is 0, e.g. ID 5, "Lab" gives "5
 * - Lab".
 */
package net.talvomex.rssp.ccengine.applicationdata;

class MiniGroup extends Group
{
	public MiniGroup(int groupID, String groupName, String groupDesc, int roleID)
	{
		super(groupID, groupName, groupDesc, roleID);
	}
	public String toString()
	{
		if (getGroupID() == 0)
			return getGroupName();
		else
			return getGroupID() + " - " + getGroupName();
	}
}
