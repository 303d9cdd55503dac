/*
 * Named permission using BasicPermission's name matching; BasicPermission ignores the actions
 * string.
 */
package net.talvomex.rssp.security;

import java.security.BasicPermission;

public final class SiteRangePermission extends BasicPermission
{

	public SiteRangePermission(String name)
	{
		super(name);
	}

	public SiteRangePermission(String name, String actions)
	{
		super(name, actions);
	}

}
