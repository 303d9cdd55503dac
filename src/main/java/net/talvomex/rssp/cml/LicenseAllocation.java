/*
 * Holds one agent's allocation row for a licensable module, read either from the attributes of an
 * element or from constructor arguments, with serial and identity kept by LicenseBase.
 */
package net.talvomex.rssp.cml;

import java.io.IOException;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * A license allocation of an agent, built either from parameters or from
 * an element of a license document.
 *  
 */
public class LicenseAllocation extends LicenseBase
{
    
    private String agentId;
    private String contentDate;
    private int allocation;
    private String errorCode;
    private String timestamp;
    
	public LicenseAllocation(Element element) throws IOException
	{
		super(element.getAttributeValue("serial"), element.getAttributeValue("identity"));
		try
		{
		    agentId = element.getAttributeValue("agent-id");
			contentDate = element.getAttributeValue("content-date");
			// The allocation attribute must be present, and a value that is not an integer turns
			// into an IOException.
			allocation = element.getAttribute("allocation").getIntValue();
			errorCode = element.getAttributeValue("code");
			timestamp = element.getAttributeValue("timestamp");
		}
		catch (DataConversionException dce)
		{
			throw (IOException)new IOException("xml not understood").initCause(dce);
		}
	}

	/**
	 * Arguments come in agent, identity, serial order, while the superclass takes serial before
	 * identity.
	 */
	public LicenseAllocation(String agentId, String identity, String serial, String contentDate, int allocation, 
	        String errorCode, String aTimestamp)
	{
		super(serial, identity);
		this.agentId = agentId;
		this.allocation = allocation;
		this.contentDate = contentDate;
		this.errorCode = errorCode;
		this.timestamp=aTimestamp;
	}
	

    public String getAgentId()
    {
        return agentId;
    }
    
    public int getAllocation()
    {
        return allocation;
    }

	public String getContentDate()
    {
        return contentDate;
    }

    public boolean isError()
    {
        // A null or empty code means no error, so an element without a code attribute is not an
        // error.
        return errorCode != null && !errorCode.equals("");
    }
    
    public String getErrorCode()
    {
        return errorCode;
    }
    
    public String getTimestamp()
    {
        return timestamp;
    }
}
