/*
 * Carries the group name, group id and rule number of a rule that matched a host.
 */
package net.talvomex.rssp.ccengine.applicationdata;

public class AutoGroupMatch
{
	public String groupName;
	public int groupId;
	public int ruleNum;
	
	public AutoGroupMatch ( String name, int Id, int rNum )
	{
		this.groupName = name;
		this.groupId = Id;
		this.ruleNum = rNum;
	}
}
