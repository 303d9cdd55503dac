/*
 * Returns the LicenseComplianceMessages produced for an UpdateRequest; a failure is attached
 * afterwards through setException, and getException returns null until then.
 */
package net.talvomex.rssp.entity;

import net.talvomex.rssp.cml.licensingservice.LicenseComplianceMessages;

public class LicenseComplianceUpdateResult implements UpdateResult
{
	LicenseComplianceMessages messages;
	UpdateRequest request;
	Exception e;
	
	public LicenseComplianceUpdateResult( UpdateRequest aRequest, LicenseComplianceMessages messages )
	{
		this.request = aRequest;
		this.messages = messages;
	}
	
	/* (non-Javadoc)
	 * @see net.talvomex.rssp.entity.UpdateResult#getRequest()
	 */
	public UpdateRequest getRequest()
	{
		return request;
	}

	public void setException(Exception e)
	{
		this.e = e;		
	}

	public Exception getException()
	{
		return e;		
	}
	
	public LicenseComplianceMessages getMessages()
	{
		return messages;
	}
}
