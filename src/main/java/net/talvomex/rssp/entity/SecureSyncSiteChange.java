/*
 * Message carrying a Boolean payload that says whether a named site is being set to secondary,
 * together with an identification token. The payload is also passed to the parent message with the
 * type name SecureSyncSiteChange.
 */
package net.talvomex.rssp.entity;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.security.IdentificationToken;

public class SecureSyncSiteChange extends IssMessage
{
	/**
	 * a boolean signifying what the site is being set to 
	 */
	private boolean bSetToSecondary=false;
	private String siteName;
	
	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	IdentificationToken token;
	public SecureSyncSiteChange(Object payload, IdentificationToken token, String siteName)
	{
		super(payload, "SecureSyncSiteChange");
		// Unboxes the payload, so a null payload throws NullPointerException and a payload that is
		// not a Boolean throws ClassCastException.
		bSetToSecondary = (Boolean) payload;
		this.setSiteName(siteName);
		this.setToken(token);
	}
	public boolean isSiteSetToSecondary()
	{
		return bSetToSecondary;
	}
	public IdentificationToken getToken() {
		return token;
	}
	public void setToken(IdentificationToken token) {
		this.token = token;
	}
}
