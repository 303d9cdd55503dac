/*
 * Extends the shared ticketing config instance with a user's domain and e-mail, which are added to
 * the inherited string form and used to build domain-qualified names; users sort by name without
 * regard to case.
 */
package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;

import net.talvomex.rssp.entity.dash.User;

/**
 * 
 * Ticket User object holding the e-mail and domain of a user.
 * Based on {@link net.talvomex.rssp.ticketing.service.entity.TicketingConfigInstance}
 * Users are ordered by name, ignoring case.
 * 
 * 
 */
public class TicketUser extends TicketingConfigInstance implements
		Serializable, Comparable {
    protected String domain;
    protected String email;

    @Override
	public String toString() {
		final StringBuffer buffer = new StringBuffer(super.toString());
		buffer.append(", email = ").append(this.email);
        buffer.append(", domain = ").append(this.domain);
		return buffer.toString();
	}


    public String getEmail() {
		return email;
	}


    public void setEmail(final String email) {
		this.email = email;
	}
    
    public String getDomain() {
		return domain;
	}


    public void setDomain(final String domain) {
		this.domain = domain;
	}

    public String getDomainConcatenatedName() {
       // Joins the two with one backslash, so domain "CORP" and name "ann" give CORP\ann; a null
       // domain prints as "null".
       return domain+"\\"+this.name;
    }
    public String getI18nDomainConcatenatedName() {
        return User.getI18nString(this.domain,this.name);
     }


    @Override
	public int compareTo(final Object o) {
        // Throws ClassCastException when o is not a TicketUser, and NullPointerException if
        // getName() here returns null.
        return this.getName().compareToIgnoreCase(((TicketUser) o).getName());
	}
}
