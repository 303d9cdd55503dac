/*
 * Holds one message from the entitlement service: its text, a numeric error code and a category.
 * The three is...Message checks compare the category with the INFORMATION, WARNING and ERROR
 * constants. Any other category value, such as 0, answers false to all three.
 */
package net.talvomex.rssp.licensing;

import java.io.Serializable;

//
//This class contains a message from the entitlement service.
//
public class EntitlementMessage 
	implements Serializable
{
	public static final int INFORMATION_MSG	= 1;
	public static final int WARNING_MSG	    = 2;
	public static final int ERROR_MSG	 	= 3;
	private long errorCode = 0;
	private String msg = "";
	private int msgCategory = 0;
	
	public EntitlementMessage( long code, String msgIn, int catagory )
	{
		errorCode = code;
		msg = msgIn;
		msgCategory = catagory;
	}

	public String getEntitlementMsg()
	{
		return msg;
	}
	
	public boolean isInformationMessage()
	{
		return msgCategory == INFORMATION_MSG;
	}
	
	public boolean isWarningMessage()
	{
		return msgCategory == WARNING_MSG;
	}
	
	public boolean isErrorMessage()
	{
		return msgCategory == ERROR_MSG;
	}
	
	public long getErrorCode()
	{
		return errorCode;
	}
	
	public String toString()
	{
		return msg;
	}
}
