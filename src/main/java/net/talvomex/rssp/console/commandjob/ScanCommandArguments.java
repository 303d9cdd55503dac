package net.talvomex.rssp.console.commandjob;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.StringTokenizer;

import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * XML representation of the arguments of a scan command job.
 */
public class ScanCommandArguments {
	
	/** The Job element (the root element of the XML) */
	protected static final String JOB = "Job";
	/** This is the namespace used in the XML for the ScanCommandArguments */
	protected static final String NS =  "http://www.talvomex.net/rssp/entity/GenericCommand";
	/** The DoSEnabled element (a subelement of Job) */
	protected static final String DoS_ENABLED = "DoSEnabled";
	/** The Value attribute (of the DoSEnabled element) */
	protected static final String VALUE = "Value";
	/** The SessionProperties element (a subelement of Job) */
	protected static final String SESSION_PROPERTIES = "SessionProperties";
	/** The ID attribute (of the SessionProperties element) */
	protected static final String ID = "ID";	
	/** The Target element (a subelement of Job) */
	protected static final String TARGET = "Target";
	/** The IP attribute (of the Target element) */
	protected static final String IP = "IP";
	/** Separates the IP addresses in a comma separated list of IPs */
	protected static final String DELIMITER_IP = ",";

	Namespace namespace = Namespace.getNamespace(NS);

	Document document;
	
    /**
     * Starts from an empty Job root so the object stays usable if the text cannot be parsed.
     */
    public ScanCommandArguments(String strArguments) {
    	Element elementRoot = new Element(JOB,namespace);
		document = new Document(elementRoot);
    	setDocumentContent(strArguments);
    }    
	/**
	 * Builds a new document holding only the SessionProperties and DoSEnabled elements, in that
	 * order.
	 */
	public ScanCommandArguments(int binaryDataID, boolean isDoSEnabled) {
    	Element elementRoot = new Element(JOB,namespace);
		document = new Document(elementRoot);
		setSessionPropertiesId(binaryDataID);
		setDoSEnabled(isDoSEnabled);
    }
	public ScanCommandArguments(int binaryDataID, boolean isDoSEnabled, String ipsToScan) {
		this(binaryDataID, isDoSEnabled);
		setIpsToScan(ipsToScan);
	}
	/**
	 * Get the XML text of the scan job options.
	 * @return text/xml representation of scan job options, or null on an output error.
	 * @see #setDocumentContent(String)
	 */
    public String getDocumentContent() {
		// Stays null if writing the XML fails with an IOException.
		String strArguments = null;
		try {
			XMLOutputter outputter = new XMLOutputter(org.jdom.output.Format.getPrettyFormat());
		    StringWriter writer = new StringWriter();
		    BufferedWriter bufferedWriter;
		    bufferedWriter = new BufferedWriter(writer);
			outputter.output(document,  bufferedWriter);
			// Closing flushes the buffered text into the StringWriter; reading the buffer before
			// this could miss output.
			bufferedWriter.close();
			strArguments = writer.getBuffer().toString();
		} catch (IOException e) {
		}
		return strArguments;
    }    
    /**
     * Load scan job options from it's XML representation. Any previously
     * loaded options will be lost, unless the text cannot be parsed.
	 * @param strArguments Text/XML representation of scan job options
     * @see #getDocumentContent()
     */
    public void setDocumentContent(String strArguments) {
    	try {
    		// Text that fails to parse, or a null string, leaves the current document in place.
    		document = XmlUtil.parse(new ByteArrayInputStream(strArguments.getBytes()));
    	} catch (JDOMException e) {
	   	} catch (IOException e) {
	   	} catch (NullPointerException e) {
	   	}
    }
    
	/**
	 * Returns null when the element or its ID attribute is absent; a non-numeric ID throws
	 * NumberFormatException.
	 */
	public Integer getSessionPropertiesId() {
		Integer sessionPropertiesId = null;
    	try {
            Element element = document.getRootElement().
				getChild(SESSION_PROPERTIES, namespace);
            String valueID = element.getAttribute(ID).getValue();
            sessionPropertiesId =  new Integer(valueID);
        } catch (NullPointerException e) {
        }
		return sessionPropertiesId;
    }
	public void setSessionPropertiesId(int sessionPropertiesId) {
    	// Removing first keeps at most one SessionProperties element under the root.
    	document.getRootElement().removeChildren(SESSION_PROPERTIES, namespace);
        final String valueID = Integer.toString(sessionPropertiesId);
        final Element element = new Element(SESSION_PROPERTIES, namespace);
        element.setAttribute(ID, valueID);
        document.getRootElement().addContent(element);
	}
    
	/**
	 * Defaults to false when the element or attribute is missing; any value other than "true"
	 * (case ignored) also gives false.
	 */
	public Boolean getDoSEnabled() {
        Boolean isEnabledDoS = Boolean.FALSE;
    	try {
            Element element = document.getRootElement().getChild(DoS_ENABLED, namespace);
            String valueID = element.getAttribute(VALUE).getValue();
            isEnabledDoS =  new Boolean(valueID);
        } catch (NullPointerException e) {
        }
		return isEnabledDoS;
    }
    
    public void setDoSEnabled(boolean enabled) {
    	// Replaces any earlier DoSEnabled element so only one remains.
    	document.getRootElement().removeChildren(DoS_ENABLED, namespace);
        final String valueID = Boolean.toString(enabled);
        final Element element = new Element(DoS_ENABLED, namespace);
        element.setAttribute(VALUE, valueID);
        document.getRootElement().addContent(element);
    }
	/**
	 * Constructs this scan job's target list (comma separated String of IP addresses).
	 * @return Scan job's target list.
	 * @see #setIpsToScan(String)
	 */
	public String getIpsToScan() {
		StringBuffer ipsToScan = new StringBuffer();
    	try {
            // A Target element without an IP attribute throws NullPointerException, which is
            // swallowed and keeps the text built so far.
            List lstAllIPs = document.getRootElement().getChildren(TARGET, namespace);
            if (lstAllIPs == null) {
            	return null;
            }
            int iTotal = lstAllIPs.size();
            // Up to ten targets are listed in full; for example twelve give the first five, " ...
            // ", the twelfth and a note to see the scan log.
            if (iTotal <= 10) {
            	for (int i=0; i < iTotal; i++) {
		            Element element = (Element) lstAllIPs.get(i);
		            if (ipsToScan.length() > 0) {
		            	ipsToScan.append(DELIMITER_IP);
		            }
		    		ipsToScan.append(element.getAttribute(IP).getValue());
            	}
            } else {
            	// List in the GUI is too long. Show first 5 + last IP address
            	for (int i=0; i < 5; i++) {
		            Element element = (Element) lstAllIPs.get(i);
		            if (ipsToScan.length() > 0) {
		            	ipsToScan.append(DELIMITER_IP);
		            }
		    		ipsToScan.append(element.getAttribute(IP).getValue());
            	}
            	ipsToScan.append(" ... ");
            	Element element = (Element) lstAllIPs.get(iTotal-1);
	    		ipsToScan.append(element.getAttribute(IP).getValue());
            	ipsToScan.append(" (see scan log for complete list)");
            }
        } catch (NullPointerException e) {
        }
        // No targets, or a failure before any IP was added, gives null rather than an empty
        // string.
        if (ipsToScan.length() == 0)
        	return null;
        return ipsToScan.toString();
	}
	/**
	 * Returns the complete target list as comma separated IP addresses.
	 * @return the target list, or null if there are no targets.
	 */
	public String getTargetList() {
		// Unlike getIpsToScan, this never shortens the list.
		StringBuffer ipsToScan = new StringBuffer();
    	try {
            List lstAllIPs = document.getRootElement().getChildren(TARGET, namespace);
            if (lstAllIPs == null) {
            	return null;
            }
            int iTotal = lstAllIPs.size();
        	for (int i=0; i < iTotal; i++) {
	            Element element = (Element) lstAllIPs.get(i);
	            if (ipsToScan.length() > 0) {
	            	ipsToScan.append(DELIMITER_IP);
	            }
	    		ipsToScan.append(element.getAttribute(IP).getValue());
        	}
        } catch (Throwable t) {
        }
        if (ipsToScan.length() == 0)
        	return null;
        return ipsToScan.toString();
	}
	/**
	 * Loads this scan job's target list (comma separated String of IP addresses).
	 * @param ipsToScan Scan job's target list.
	 * @see #getIpsToScan()
	 */
	public void setIpsToScan(String ipsToScan) {
        // Any earlier targets are dropped, so the list is replaced, not merged; a null list throws
        // NullPointerException after this removal.
        document.getRootElement().removeChildren(TARGET, namespace);
        // Empty items between commas yield no token, so "a,,b" gives two targets; spaces around
        // each IP are trimmed.
        StringTokenizer stringTokenizer = new StringTokenizer(ipsToScan, DELIMITER_IP);
        while (stringTokenizer.hasMoreTokens()) {
        	String token = stringTokenizer.nextToken().trim();
        	final Element element = new Element(TARGET, namespace);
            element.setAttribute(IP, token);
            document.getRootElement().addContent(element);
        }
	}
}
