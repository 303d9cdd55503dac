/*
 * Holds export options as a JDOM document whose root Job element has one child per option, each in
 * the FailoverExport namespace with its value in a single attribute. The constructor parses an XML
 * string into that document. Getters read a child's attribute and fall back to a default when the
 * child or attribute is absent. Setters remove any child of the same name before adding a new one,
 * so each option appears at most once. getDocumentContent writes the current state back out as
 * pretty-printed XML.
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
 *	selected options for export.
 */

public class FO_ExportArguments
	{
	// package constants
	protected static final String 	 JOB = "Job";
	/**
	 * Lookups use this namespace, so option elements written without it, or under the import
	 * namespace, are not found and read as defaults.
	 */
	protected static final String	NS = "http://www.talvomex.net/rssp/entity/FailoverExport";
	
	protected static final String	SITEINFO = "SiteInfo";
	protected static final String	SI = "Site";
	
	protected static final String	CONFIGSTATUS = "ConfigStatus";
	protected static final String	CS = "Status";
	
	protected static final String	EVENTSTATUS = "EventStatus";
	/**
	 * CS and ES share the attribute name Status but sit on different elements, so they do not
	 * clash.
	 */
	protected static final String	ES = "Status";	
	
	protected static final String	EXPORTPATH = "ExpPath";
	protected static final String	PATH = "Path";
	
	protected static final String	STARTDATE = "StartDate";
	protected static final String	START = "Start";
	
	protected static final String	ENDDATE = "EndDate";
	protected static final String	END = "End";
	
	Namespace namespace =  Namespace.getNamespace(NS);

	Document document;
	
	public FO_ExportArguments(String strArguments)
		{
		// The empty Job root is built first, so the document stays usable when setDocumentContent
		// keeps it after a null string or a failed parse.
		Element elementRoot = new Element(JOB , namespace);
		document = new Document(elementRoot);
		
		setDocumentContent(strArguments);
		}
	
	public String getDocumentContent()
		{
		String strArguments = null;
		
		try
			{
			XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());

			StringWriter sw = new StringWriter();
			java.io.BufferedWriter bw = new BufferedWriter(sw);

			outputter.output(document, bw);
			bw.close();

			strArguments = sw.getBuffer().toString();
			}
		catch (IOException ioe)
			{ }
		
		// Null is returned if writing raised an IOException, since that exception is swallowed
		// above.
		return strArguments;
		}
	
	public void setDocumentContent(String strArguments)
		{
		try
			{
			// The string becomes bytes in the platform default charset. A parse failure, or a null
			// string raising NullPointerException, is swallowed and the previous document is kept;
			// a successful parse replaces it whole, and its root is then used as the Job root
			// whatever its name.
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
		// 1 is returned when the ConfigStatus child or its Status attribute is missing, because
		// the NullPointerException from either step is caught. Example: a namespaced ConfigStatus
		// element with Status="0" yields 0. A non-numeric value makes new Integer throw
		// NumberFormatException, which is not caught here.
		int configStatus = 1;
	
		try
            {
    		Element element = document.getRootElement().getChild(CONFIGSTATUS, namespace);
    		String status = element.getAttribute(CS).getValue();
    		configStatus = new Integer(status).intValue();
            }
        catch (NullPointerException e)
            {}
    
		return configStatus;
		}
	
	public void setConfigCBStatus(int configStatus)
		{
		// Removing every child of this name first keeps a single ConfigStatus element; the new one
		// is appended at the end of the root's content.
		document.getRootElement().removeChildren(CONFIGSTATUS, namespace);
		
		String status = Integer.toString(configStatus);
		
		Element element = new Element(CONFIGSTATUS , namespace);
		
		element.setAttribute(CS, status);
		
		document.getRootElement().addContent(element);
		}
	
	public int getEventCBStatus()
		{
		// Same lookup and default of 1 as getConfigCBStatus, applied to the EventStatus element.
		int eventStatus = 1;
			
        try
            {
    		Element element = document.getRootElement().getChild(EVENTSTATUS, namespace);
    		String status = element.getAttribute(ES).getValue();
    		eventStatus = new Integer(status).intValue();
            }
        catch (NullPointerException e)
            {}
        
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
	
	/**
	 * As with the other status getters, a missing value reads as 1, which is the secondary site.
	 */
	public int getSiteInfo()
		{
		int siteInfo = 1;
			
        try
            {
    		// Example: Site="0" yields 0, which the panel shows as the primary site.
    		Element element = document.getRootElement().getChild(SITEINFO, namespace);
    		String status = element.getAttribute(SI).getValue();
    		siteInfo = new Integer(status).intValue();
            }
        catch (NullPointerException e)
            {}
        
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

/**
 * Merge status is not kept; always returns 0.
 */
	public int getMergeCBStatus()
		{
		return 0;
		}
	
/**
 * Merge status is not kept; the value is ignored.
 */
	public void setMergeCBStatus(int mergeStatus) {}
	
	public String getPath()
		{
		// String options default to an empty string, not null, when the element or attribute is
		// absent.
		String exportPath = "";
		
            try
                {
                Element element = document.getRootElement().getChild(EXPORTPATH, namespace);
                exportPath = element.getAttribute(PATH).getValue();
                }
            catch (NullPointerException e)
                {}
        
			return exportPath;
		}
	
	public void setPath(String path)
		{
		document.getRootElement().removeChildren(EXPORTPATH, namespace);
		
		Element element = new Element(EXPORTPATH , namespace);
		
		element.setAttribute(PATH, path);
		
		document.getRootElement().addContent(element);
		}
	
	public String getStartDate()
		{
		String startDate = "";
		
		try
		{
			Element element = document.getRootElement().getChild(STARTDATE, namespace);
			startDate = element.getAttribute(START).getValue();
		}
		catch (NullPointerException e)
		{}
		
		return startDate;
		}
	
	public void setStartDate(String date)
		{
		// Like the other setters, replaces any earlier StartDate; the date string is stored
		// exactly as given.
		document.getRootElement().removeChildren(STARTDATE, namespace);
		
		Element element = new Element(STARTDATE , namespace);
		
		element.setAttribute(START, date);
		
		document.getRootElement().addContent(element);
		}
	
	public String getEndDate()
		{
		String endDate = "";
		
		try
		{
			Element element = document.getRootElement().getChild(ENDDATE, namespace);
			endDate = element.getAttribute(END).getValue();
		}
		catch (NullPointerException e)
		{}
		
		return endDate;
		}
	
	public void setEndDate(String date)
		{
		document.getRootElement().removeChildren(ENDDATE, namespace);
		
		Element element = new Element(ENDDATE , namespace);
		
		element.setAttribute(END, date);
		
		document.getRootElement().addContent(element);
		}
	
	public String toString()
		{
		// Each part goes through its getter, so absent options print as their defaults, such as
		// "SiteInfo: 1" for a missing site.
		return "SiteInfo: " + getSiteInfo() + "\nConfig: " + 
		getConfigCBStatus() + "\nEvent: " + getEventCBStatus() + 
		"\nPath: " + getPath() + 
		"\nStart:" + getStartDate() + "\nEnd:" + getEndDate();
		}
	}
