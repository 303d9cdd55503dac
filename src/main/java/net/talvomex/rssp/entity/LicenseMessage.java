/*
 * Holds the text of a license message together with its id, license type, warning flag and contact
 * list, all set once in the constructor.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Contains information for a License Message.  
 */
public class LicenseMessage implements Serializable
{

    private List contacts;
    private String msg="";
	private int licenseType;
	private int messageId;
    private boolean isWarningMessage;

    
	public LicenseMessage(List contactsIn,int id, String msgIn,int licType,boolean isAWarning)
	{
       // The caller's list reference is stored as it is, so later changes to that list show
       // through getContact.
       contacts=contactsIn;
	   messageId=id;
	   msg=msgIn;
	   licenseType=licType;
       isWarningMessage=isAWarning;
	}

    public List getContact()
    {
        return contacts;
    }

    public String getLicenseMsg()
    {
        return msg;
    }


	public int getLicenseType()
	{
		return licenseType;
	}
    public boolean isWarningMessage()
    {
        return isWarningMessage;
    }

	public int getMessageId()
	{
		return messageId;
	}


	/**
	 * Returns only the message text, so the object can be shown directly as that text.
	 */
	public String toString()
	{
		return msg;
	}
}
