/*
 * Reads and writes the license children of a license-response root in the common namespace, and
 * isSuccess combines their results with the response code.
 */
package net.talvomex.rssp.cml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * This class is used to respond to licensing requests.
 *  
 */
public class LicenseResponse extends BasicResponse
{
	public static final String ELEMENT_RESPONSE = "license-response";

	public LicenseResponse(Document responseDoc)
	{
		super(responseDoc);
	}

	public LicenseResponse(InputStream stream) throws IOException
	{
		super(stream);
	}
	
	public void addSpecifier(String identity, String serial, int allocation)
	{
		// Each call appends a new specifier element without checking for an existing identity.
		LicenseSpecifier spec = new LicenseSpecifier(identity, serial, allocation);
		asDocument().getRootElement().addContent(spec.asElement());
	}

	public List getSpecifiers()
	{
		// A fresh list of new LicenseSpecifier objects is built on every call, in document order.
		List specs = new ArrayList();
		Element root = asDocument().getRootElement();
		Iterator i = root.getChildren("license", Namespace.getNamespace(CmlConstants.COMMON_NS_URI)).iterator();
		while (i.hasNext())
			specs.add(new LicenseSpecifier((Element)i.next()));
		return specs;
	}
	
	public List getLicenseData()
	{
		return null;
	}
	
	public List getLicenseBaseDates()
	{
		return null;
	}

	public boolean isSuccess()
	{
		/* every license specifier must succeed, and the response code as well */
		Iterator it = getSpecifiers().iterator();
		while(it.hasNext())
		{
			LicenseSpecifier specifier = (LicenseSpecifier)it.next();
			if(!specifier.isSuccess())
				return false;
		}
		// With no license children the loop passes and only the response code decides, so a code
		// of 0 or a missing code gives true.
		return super.isSuccess();
	}
}
