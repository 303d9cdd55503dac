/*
 * Holds import options in the same Job-rooted JDOM layout as the export arguments, but under the
 * FailoverImport namespace and with the path kept in an ImpPath element. Parsing, serialization
 * and replace-on-set work the same way: absent int options read as 1 and an absent path as an
 * empty string. Start and end dates are not stored; their setters do nothing and their getters
 * return an empty string.
 */
package net.talvomex.rssp.failover;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;

import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 *	This is a custom class used for keeping track of all user
 *	selected options for import.
 */

public class FO_ImportArguments
	{
	// package constants
	protected static final String 	 JOB = "Job";
	/**
	 * Because this URI differs from the export one, an export argument string parsed here matches
	 * none of the lookups, and every option reads as its default.
	 */
	protected static final String	NS = "http://www.talvomex.net/rssp/entity/FailoverImport";
	
	protected static final String	SITEINFO = "SiteInfo";
	protected static final String	SI = "Site";
	
	protected static final String	CONFIGSTATUS = "ConfigStatus";
	protected static final String	CS = "Status";
	
	protected static final String	EVENTSTATUS = "EventStatus";
	protected static final String	ES = "Status";	
	
	protected static final String	IMPORTPATH = "ImpPath";
	protected static final String	PATH = "Path";

	Namespace namespace =  Namespace.getNamespace(NS);
	Document document;
	
	public FO_ImportArguments(String strArguments)
		{
		Element elementRoot = new Element(JOB , namespace);
		document = new Document(elementRoot);
		// If parsing fails, the empty Job root built just above stays in place.
		setDocumentContent(strArguments);
		}
	
	public String getDocumentContent()
		{
		String strArguments = null;
		
		try
	        {
    			// Output is pretty-printed; null is returned when writing raises an IOException.
    			XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
    	
    			StringWriter sw = new StringWriter();
    			java.io.BufferedWriter bw = new BufferedWriter(sw);
    	
    			outputter.output(document, bw);
    			bw.close();
    	
    			strArguments = sw.getBuffer().toString();
            }
        catch (IOException ioe)
            {}

		return strArguments;
		}
	
	public void setDocumentContent(String strArguments)
		{
		try
		{
			// Parse errors and a null string are swallowed, keeping the previous document; the
			// bytes use the platform default charset.
			document = XmlUtil.parse(new ByteArrayInputStream(strArguments.getBytes()));
		}
		catch (JDOMException e)
        {}
		catch (IOException e)
        {}
		catch (NullPointerException e)
        {}
		}
	
	public int getConfigCBStatus()
		{
		// A missing ConfigStatus element or Status attribute leaves the default 1; a namespaced
		// element with Status="0" yields 0.
		int configStatus = 1;
	
		try
            {
    		Element element = document.getRootElement().getChild(CONFIGSTATUS, namespace);
    		String status = element.getAttribute(CS).getValue();
    		configStatus = new Integer(status).intValue();
            }
        catch (NullPointerException e) {}
	
        return configStatus;
		}
	
	public void setConfigCBStatus(int configStatus)
		{
		// Removing first keeps at most one ConfigStatus child, and the new one is appended at the
		// end.
		document.getRootElement().removeChildren(CONFIGSTATUS, namespace);
		
		String status = Integer.toString(configStatus);
		
		Element element = new Element(CONFIGSTATUS , namespace);
		
		element.setAttribute(CS, status);
		
		document.getRootElement().addContent(element);
		}
	
	public int getEventCBStatus()
		{
		int eventStatus = 1;
        
		try
            {
    		Element element = document.getRootElement().getChild(EVENTSTATUS, namespace);
    		String status = element.getAttribute(ES).getValue();
    		eventStatus = new Integer(status).intValue();
            }
        catch (NullPointerException e) {}
    
		return eventStatus;
		}
	
	public void setEventCBStatus(int eventStatus)
		{
		document.getRootElement().removeChildren(EVENTSTATUS, namespace);
		
		String status = Integer.toString(eventStatus);
		
		Element element = new Element(EVENTSTATUS , namespace);
		
		element.setAttribute(ES, status);
		
		document.getRootElement().addContent(element);
		}
	
	public int getSiteInfo()
		{
		// A missing SiteInfo element or Site attribute reads as 1.
		int siteInfo = 1;
			
        try
            {
    		Element element = document.getRootElement().getChild(SITEINFO, namespace);
    		String status = element.getAttribute(SI).getValue();
    		siteInfo = new Integer(status).intValue();
            }
        catch (NullPointerException e) {}
        
		return siteInfo;
		}
	
	public void setSiteInfo(int info)
		{
		document.getRootElement().removeChildren(SITEINFO, namespace);
		
		String status = Integer.toString(info);
		
		Element element = new Element(SITEINFO , namespace);
		
		element.setAttribute(SI, status);
		
		document.getRootElement().addContent(element);
		}

	public String getPath()
		{
		// The path comes from the ImpPath element's Path attribute; if either is absent the result
		// is an empty string.
		String exportPath = "";
		
            try
                {
                Element element = document.getRootElement().getChild(IMPORTPATH, namespace);
                exportPath = element.getAttribute(PATH).getValue();
                }
            catch (NullPointerException e) {}
        
			return exportPath;
		}
	
	public void setPath(String path)
		{
		// Replaces any earlier ImpPath element, so only the latest path is kept.
		document.getRootElement().removeChildren(IMPORTPATH, namespace);
		
		Element element = new Element(IMPORTPATH , namespace);
		
		element.setAttribute(PATH, path);
		
		document.getRootElement().addContent(element);
		}
	
	/**
	 * Dates are not kept for import: both setters discard their value and both getters return an
	 * empty string.
	 */
	public void setStartDate(String date)
		{}
	
	public void setEndDate(String date)
		{}
	
	public String getStartDate()
		{
		return "";
		}
	
	public String getEndDate()
		{
		return "";
		}
	
	public String toString()
	{
		// Start and end dates are left out, unlike the export arguments' toString.
		return "Site: " + getSiteInfo() + "\n" + 
		"Config: " + getConfigCBStatus() + "\n" + 
		"Event: " + getEventCBStatus() + "\n" + 
		"Path: " + getPath();
	}
	}
