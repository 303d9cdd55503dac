/*
 * Pairs a user ID with a group ID, both defaulting to zero.
 */
package net.talvomex.rssp.ccengine.applicationdata;

class UsersGroups
{
	int m_iUsersID = 0;
	int m_iGroupID = 0;
	
	public UsersGroups(int usersID, int groupID)
	{
		m_iUsersID = usersID;
		m_iGroupID = groupID;
	}
}
