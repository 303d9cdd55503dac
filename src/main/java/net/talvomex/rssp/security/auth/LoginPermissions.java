package net.talvomex.rssp.security.auth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.talvomex.rssp.security.principal.NTGroup;
import net.talvomex.rssp.security.principal.UserGroup;

import org.jdom.Element;

/**
 * Maintains the permissions for a user login.
 *
 */
public class LoginPermissions implements Serializable{

    /** NT Groups allowed to login */
	ArrayList<String> NTGroups;
	
    /** SP Groups allowed to login */
	ArrayList<String> SPGroups;
	
    /** SP Users allowed to login */
	ArrayList<String> users;
	
    /** Allow everyone to login if this is set to true */ 
	boolean all;
	
	/** Key for the permissions tag */
	public static final String xmlKeyPermissions = "permissions"; 
	
	/** Key for the user tag */
	private static final String xmlKeyUser = "user";			
	
	/** Key for the SPGroup tag */
	private static final String xmlKeySpGroup = "spgroup";			
	
	/** Key for the NTGroup tag */
	private static final String xmlKeyNtGroup = "ntgroup";			
	
	/** Key for the "allusers" tag */
	private static final String xmlKeyAllUsers = "ALLUSERS";
	
	/**
	 * Starts with no one allowed.
	 */
	public LoginPermissions()
	{
		NTGroups = new ArrayList<String>();
		SPGroups = new ArrayList<String>();
		users = new ArrayList<String>();
		all = false;
	}
	
	public LoginPermissions(Element permissionsElement)
	{
	    this();
        // Unknown child elements are ignored, and duplicates are kept.
        Iterator i = permissionsElement.getChildren().iterator();
        while(i.hasNext())
        {
            Element element = (Element) i.next();
            String elemName = element.getName(); 
            if (elemName.equals(xmlKeySpGroup))
            {
                addSpGroup(element.getValue());
            }
            else if (elemName.equals(xmlKeyNtGroup))
            {
                addNtGroup(element.getValue());
            }
            else if (elemName.equals(xmlKeyUser))
            {
                addUser(element.getValue());
            }
            else if (elemName.equals(xmlKeyAllUsers))
            {
                // The ALLUSERS tag only needs to be present; its text is ignored.
                addAll();
            }
        }
	    
	}
	
	/** 
	 * Adds a user to be allowed for this login.  
	 * @param user The username 
	 */
	public void addUser(String user)
	{
		users.add(user);
	}
	
	/** 
	 * Adds a SPGroup to be allowed for this login.  
	 * @param group The group 
	 */
	public void addSpGroup(String group)
	{
		SPGroups.add(group);
	}
	
	/** 
	 * Adds a NT group to be allowed for this login.  
	 * @param group The group 
	 */
	public void addNtGroup(String group)
	{
		NTGroups.add(group);
	}
	
	/**
	 * Allow everyone to login. 
	 */
	public void addAll()
	{
		all = true;
	}
	
	/**
	 * Checks to see if the user is allowed to login, based on this 
	 * group's permissions
	 * @param username The username that is trying to login
	 * @param groups The groups that the username has
	 * @return true if the login is allowed, else false
	 */
	public boolean isUserAllowed(String username, Collection groups)
	{
		// The all flag allows anyone before any list is checked, even a null user.
		if (all)
		{
			return true;
		}
		
		Iterator i = users.iterator();
		while (i.hasNext())
		{
			String element = (String) i.next();
			if (element.equalsIgnoreCase(username))
				return true;
		}
		
		// A null groups collection throws here unless a user name matched first.
		i = groups.iterator();
		while (i.hasNext())
		{
			Object g = i.next();
			if (g instanceof NTGroup)
			{
				Iterator nti = NTGroups.iterator();
				while (nti.hasNext())
				{
					String element = (String) nti.next();
					if (element.equalsIgnoreCase(g.toString()))
						return true;
				}
			}
			// This is not an else branch, so an object that is both kinds of group is checked
			// against both lists.
			if (g instanceof UserGroup)
			{
				Iterator spi = SPGroups.iterator();
				while (spi.hasNext())
				{
					String element = (String) spi.next();
					if (element.equalsIgnoreCase(g.toString()))
						return true;
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * Returns the permissions set as an XML element.
	 * @return The permissions element
	 */
	public Element toXML()
	{
		Element element = new Element(xmlKeyPermissions); 
		
		Iterator i = SPGroups.iterator();
		while (i.hasNext())
		{
			Element el = new Element(xmlKeySpGroup);
			el.addContent((String)i.next());
			element.addContent(el);
		}
		i = NTGroups.iterator();
		while (i.hasNext())
		{
			Element el = new Element(xmlKeyNtGroup);
			el.addContent((String)i.next());
			element.addContent(el);
		}
		i = users.iterator();
		while (i.hasNext())
		{
			Element el = new Element(xmlKeyUser);
			el.addContent((String)i.next());
			element.addContent(el);
		}
		if (all)
		{
			// Written as an empty element, which is all the reading constructor looks for.
			element.addContent(new Element(xmlKeyAllUsers));
		}

		return element;
	}
}
