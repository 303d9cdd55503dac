/*
 * Fixed-identity user built from a given name and SID that always reports itself as a user rather
 * than a group, with null domain and group and a new empty group list on each call.
 */
package net.talvomex.rssp.security.server;

import java.util.ArrayList;

public class InternalSystemUser implements SiteProtectorUser {
	private String name;
	private String sid;

	public InternalSystemUser(String name, String sid) {
		this.name = name;
		this.sid = sid;
	}

	public String getDomain() {
		return null;
	}

	public String getGroup() {
		return null;
	}

	public ArrayList getGroups() {
		return new ArrayList();
	}

	public String getName() {
		return this.name;
	}

	public String getSID() {
		return this.sid;
	}

	public boolean isGroup() {
		return false;
	}

	public boolean isUser() {
		return true;
	}
}
