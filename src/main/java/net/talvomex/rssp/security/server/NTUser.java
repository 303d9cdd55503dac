/*
 * Holds one principal: its name, domain, group, SID and a numeric type, plus an optional list of
 * groups that can be set later. All constructors are private, so no Java code outside this class
 * can create one, and the native lookups in this package return arrays of it. Identity rests on
 * the SID alone.
 */
package net.talvomex.rssp.security.server;

import java.io.Serializable;
import java.util.ArrayList;

public class NTUser implements SiteProtectorUser, Serializable
{
    private String name;
    private String domain;
    private String group;
    private String SID;

    /**
     * 1 means user and 2 means group, as isUser and isGroup test; any other value makes both
     * return false.
     */
    private int principalType;
    private ArrayList groups;

    private NTUser( String name, String domain, String group, String SID, int principalType) {
    		this.name = name;
        this.domain = domain;
        this.group = group;
        this.SID = SID;
        this.principalType = principalType;
        // Groups stay null until setGroups is called or the groups constructor is used, so
        // getGroups can return null.
        this.groups = null;
    }
    
    private NTUser( String name, String domain, String group, String SID ) {
        this.name = name;
        this.domain = domain;
        this.group = group;
        this.SID = SID;
        this.principalType = 1; //Assume user
        this.groups = null;
    }
    
    private NTUser( String name, String domain, String group, String SID, ArrayList groups ) {
        this.name = name;
        this.domain = domain;
        this.group = group;
        this.SID = SID;
        this.principalType = 1; //Assume user
        this.groups = groups;
    }
    

    public String getName() {
        return this.name;
    }
    
    public String getDomain() {
        return this.domain;
    }
    
    public String getGroup() {
        return this.group;
    }
    
    public ArrayList getGroups() {
    	return this.groups;
    }
    
    public void setGroups(ArrayList groups) {
    	this.groups = groups;
    }
    

    public String getSID() {
        return this.SID;
    }
    
    public boolean isUser() {
    	    return this.principalType == 1;
    }
    
    public boolean isGroup() {
	    	return this.principalType == 2;
    }

    public String toString() {
        return "SID: " + SID + ", Domain: " + domain + ", Name: " + name + ", Group: " + group;
    }


    /**
     * Only the SID decides equality, and only for the exact same class: two records with SID "S-1"
     * but different names or domains are equal, while a subclass instance never is.
     */
    public boolean equals( Object obj ) {
        if( obj == null ) 
            return false;
        else if( obj.getClass() != this.getClass() )
            return false;
        else
            return ((this.SID.compareTo( ((NTUser)obj).getSID() )) == 0);
    }
}
