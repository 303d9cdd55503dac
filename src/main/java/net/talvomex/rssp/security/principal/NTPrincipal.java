/*
 * Holds a read-only snapshot of an Active Directory user or group: names, domain, SID, type code,
 * description, email and folder. Values are set once through private constructors and exposed only
 * through getters. The type code drives isUser and isGroup, toString joins domain, name and group,
 * and equality compares SIDs alone.
 */
package net.talvomex.rssp.security.principal;

import java.io.Serializable;

/**
 * Immutable object that represents both AD users and AD groups
 *
 */
public class NTPrincipal implements Serializable {
	private String upnName;
	private String name;
	private String samAccountName;
	private String domain;
	private String domainDns;
	private String group;
	private String SID;
	/**
	 * 1 means user and 2 means group; any other value makes both isUser and isGroup return false.
	 */
	private int principalType;
	private String description;
	private String email;
	private String adFolder;
	
	/**
	 * Create a Principal object of the given type (1 = user, 2 = group)
	 */
	private NTPrincipal(String name, String domain, String group, String SID,
			int principalType) {
		
		this.name = name;
		this.domain = domain;
		this.group = group;
		this.SID = SID;
		this.principalType = principalType;
	}
	
	/**
	 * Create a Principal object for a user
	 */
	private NTPrincipal(String name, String domain, String group, String SID) {
		this.name = name;
		this.domain = domain;
		this.group = group;
		this.SID = SID;
		this.principalType = 1;
	}
	
	/**
	 * Create a Principal object for an AD account of the given type
	 */
	private NTPrincipal(String upnName, String name, String samAccountName,
			String domain, String domainDns, String SID, int principalType,
			String description, String email, String adFolder) {
		
		// This form leaves group unset and the other two leave the AD-specific fields unset, so
		// their getters return null.
		this.upnName = upnName;
		this.name = name;
		this.samAccountName = samAccountName;
		this.domain = domain;
		this.domainDns = domainDns;
		this.SID = SID;
		this.principalType = principalType;
		this.description = description;
		this.email = email;
		this.adFolder = adFolder;
	}

	public String getUpnName() {
		return upnName;
	}

	public String getName() {
		return name;
	}
	
	public String getSamAccountName() {
		return samAccountName;
	}

	public String getDomain() {
		return domain;
	}

	public String getDomainDns() {
		return domainDns;
	}

	public String getGroup() {
		return group;
	}

	public String getSID() {
		return SID;
	}
	
	public boolean isUser() {
		return principalType==1;
	}
	
	public boolean isGroup() {
		return principalType==2;
	}

	public String getDescription() {
		return description;
	}

	public String getEmail() {
		return email;
	}

	public String getAdFolder() {
		return adFolder;
	}

	public String toString() {
		return this.domain + "\\" + this.name + this.group;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj==null)
			return false;
		
		// Requires an exact class match, so a subclass instance never equals a base instance even
		// with the same SID.
		if(obj.getClass()!=this.getClass())
			return false;
		
		// Two principals are equal when their SID strings are identical, whatever the other fields
		// hold.
		return this.SID.compareTo(((NTPrincipal) obj).getSID())==0;
	}
}
