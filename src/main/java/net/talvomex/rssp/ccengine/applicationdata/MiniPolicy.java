/*
 * Policy whose toString shows "ID - name", e.g. "3 - Default".
 */
package net.talvomex.rssp.ccengine.applicationdata;

class MiniPolicy extends Policy
{
	public MiniPolicy()
	{
	}
	public String toString()
	{
		return getPolicyID() + " - " + getPolicyName();
	}
}
