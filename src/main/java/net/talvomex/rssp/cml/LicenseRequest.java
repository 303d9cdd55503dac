/*
 * Builds a license-request document whose root holds the agent-id attribute and one
 * LicenseSpecifier element per addLicense call. getLicenseSpecifier searches the root's license
 * children and wraps the match in a new LicenseSpecifier.
 */
package net.talvomex.rssp.cml;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * A license request of an agent, holding one license specifier per
 * requested licensable module.
 *  
 */
public class LicenseRequest extends BasicRequest
{
	public static final String ELEMENT_REQUEST = "license-request";
	public static final String ATTRIBUTE_AGENT_ID = "agent-id";
	

	public LicenseRequest(String requestId, String agentId)
	{
		super(ELEMENT_REQUEST, requestId, CmlConstants.COMMON_NS_URI, CmlConstants.VERSION);
		asDocument().getRootElement().setAttribute(ATTRIBUTE_AGENT_ID, agentId);
	}
	
	public void addLicense(String identity, Date contentDate, int allocation)
	{
		// Shorthand that passes false for all three override flags.
		addLicense(identity, contentDate, allocation, false, false, false);
	}

	public void addLicense(String identity, Date contentDate, int allocation,
	        boolean overrideNoLm, boolean overrideOutOfMaint, boolean overrideOutOfLimit)
	{
	    LicenseSpecifier specifier = new LicenseSpecifier(identity, contentDate,
	            allocation, overrideNoLm, overrideOutOfMaint, overrideOutOfLimit);
		// Appends even when the identity is already present, so duplicate identities give
		// duplicate elements.
		asDocument().getRootElement().addContent(specifier.asElement());
	}
	
	public String getAgentId()
	{
	    return asDocument().getRootElement().getAttribute(LicenseRequest.ATTRIBUTE_AGENT_ID).getValue();
	}
	
	public LicenseSpecifier getLicenseSpecifier(String identity)
	{
		// Only license children in the common namespace are searched. The identity comparison
		// ignores case and the first match wins, so "ABC" finds an element with identity "abc".
		List allLicenses = asDocument().getRootElement().getChildren("license", Namespace.getNamespace(CmlConstants.COMMON_NS_URI));
		for (Iterator i = allLicenses.iterator(); i.hasNext();)
		{
			Element elem = (Element)i.next();
			if (elem.getAttributeValue("identity").equalsIgnoreCase(identity))
				return new LicenseSpecifier(elem);
		}
		return null;
	}
}
