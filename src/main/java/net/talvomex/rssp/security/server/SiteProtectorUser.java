/*
 * Describes a login principal, either a user or a group, by name, domain, SID and group
 * memberships.
 */
package net.talvomex.rssp.security.server;

import java.util.ArrayList;

public interface SiteProtectorUser
{

	public abstract String getName();

	public abstract String getDomain();

	public abstract String getGroup();

	public abstract ArrayList getGroups();
	
	public abstract String getSID();
	
	public abstract boolean isUser();
	
	public abstract boolean isGroup();
}
