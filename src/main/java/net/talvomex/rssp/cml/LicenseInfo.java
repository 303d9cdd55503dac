package net.talvomex.rssp.cml;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * This object represents a row of license information: identity, serial,
 * expiration and maintenance dates, limit and free count.
 * 
 *  
 */
public class LicenseInfo extends LicenseBase
{
	private String exprDate;
	private String maintDate;
	private int limit;
	private int free;
	private List contactInfo = new ArrayList();
	private boolean restricted = false;

	public LicenseInfo(Element element) throws IOException
	{
		super(element.getAttributeValue("serial"), element.getAttributeValue("identity"));
		try
		{
			exprDate = element.getAttributeValue("expiration-date");
			maintDate = element.getAttributeValue("maintenance-date");
			// limit and free are required attributes. If either is absent the result is a
			// NullPointerException, not an IOException.
			limit = element.getAttribute("limit").getIntValue();
			free = element.getAttribute("free").getIntValue();
			// restricted is optional and defaults to false.
			Attribute attrRestricted = element.getAttribute("restricted");
			if (attrRestricted != null)
				restricted = attrRestricted.getBooleanValue();
		}
		catch (DataConversionException dce)
		{
			throw (IOException)new IOException("xml not understood").initCause(dce);
		}
	}

	public LicenseInfo(String identity, String serial, String exprDate, String maintDate,
	        int limit, int free)
	{
		super(serial, identity);
		this.exprDate = exprDate;
		this.free = free;
		this.limit = limit;
		this.maintDate = maintDate;
	}
	

	public String getExpirationDate()
	{
		return exprDate;
	}

	public int getFree()
	{
		return free;
	}

	public int getLimit()
	{
		return limit;
	}
	
	public String getMaintenanceDate()
	{
		return maintDate;
	}

	public Iterator getContactIterator()
	{
		return contactInfo.iterator();
	}
	
	public void addContactInfo(LicenseServiceContactInfoImpl info)
	{
		contactInfo.add(info);
	}
	
	public List getContacts()
	{
		return contactInfo;
	}
	
	/** 
	 * Evaluates if the expiration date has passed.
	 * 
	 * @return <code>true</code> if today is past the expiration date
	 */
	public boolean isExpired() {
		try {
			// Parsed with the shared yyyy-MM-dd format, so the date means midnight local time. The
			// module counts as expired from that moment, which is the start of the expiration day.
			return CmlConstants.asDate(exprDate).getTime() < System.currentTimeMillis();
		} catch (ParseException e) {
			// An unparsable date is reported as an unchecked exception, so callers do not need to
			// declare ParseException.
			throw (RuntimeException) new IllegalArgumentException (
					"Expiration date is not a date!").initCause (e);
		}
	}
	
	/**
	 * Evaluates whether or not this module is restricted.
	 * 
	 * @return <code>true</code> if this module is restricted.
	 */
	public boolean isRestricted() {
		return restricted;
	}
}
