/*
 * Licenses a single firmware component. It maps the component's model description to a
 * license-module identifier, picks the GUID to license against from that identifier, and sends a
 * one-unit request through the proxy. handleComponent ties the two identify helpers together, and
 * newComponentRequest takes the same path. A failed response adds the component to the caller's
 * out-of-compliance map. Request and response text are logged only when file logging is on and
 * debug is enabled.
 */
package net.talvomex.rssp.entity;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.ccengine.applicationdata.IssComponent;
import net.talvomex.rssp.cml.LicenseRequest;
import net.talvomex.rssp.cml.LicenseResponse;
import net.talvomex.rssp.cml.licensingservice.LicensingServiceProxy;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class SPFirmwareLicenseStrategy
extends AbstractLicenseStrategy
{
	private static Logger trace = Logger.getLogger(SPFirmwareLicenseStrategy.class);

	public SPFirmwareLicenseStrategy(Element cfgElement)
	{
		//no configuration here
	}

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.entity.AbstractLicenseStrategy#handleComponent(net.talvomex.rssp.cml.licensingservice.LicensingServiceProxy, net.talvomex.rssp.entity.ComponentInfo, java.util.Date, java.util.Map)
	 */
	public void handleComponent(LicensingServiceProxy proxy, ComponentInfo c, Date contentDate, Map outOfComplianceComponents)
	throws IOException
	{
		// An unknown model throws UnsupportedOperationException here, so no request is sent and
		// the exception reaches the caller.
		String requiredLM = identifyRequiredLM(c);
		String guid = identifyGuid(c,requiredLM);
		LicenseRequest request = new LicenseRequest(String.valueOf(0),guid);
		// Exactly one unit of the module is requested, so the response's overall success decides
		// compliance for this component.
		request.addLicense(requiredLM, contentDate, 1, true, true, true);
		if ( logToFile()  && trace.isDebugEnabled() )
		{
			trace.debug(request.asString());
		}
		LicenseResponse response = proxy.sendRequest(request);
		if ( logToFile()  && trace.isDebugEnabled() )
		{
			trace.debug(response.asString());			
		}
		if ( response.isSuccess() == false )
		{
			markOutOfCompliance(outOfComplianceComponents, c, response);
		}		
	}
	
	public void handleStatsCollection(LicensingServiceProxy proxy, List statCollection, Map outofCompliance, Role agentOrEngineRole) throws IOException{
		//do nothing
	}
	
	public void newComponentRequest(LicensingServiceProxy proxy, ComponentInfo c, Date contentDate, Map outOfCompliance)
	throws IOException
	{
		//There really is nothing to do here but pass through
		handleComponent(proxy, c, contentDate, outOfCompliance);
	}

	protected String identifyRequiredLM(ComponentInfo c) {
		// Any other ComponentInfo type fails here with a ClassCastException.
		IssComponent icm = (IssComponent) c; //no other component should be querying this data
		String model = icm.getComponentDAO().getModelDescription();
		if (  model.equals("SP1001") || model.equals("SP2001") ){
			return "SiteProtector Core";
		}else if ( model.equals("SP3001") ){
			return "SiteProtector SP3001";
		}else{
			throw new UnsupportedOperationException("Unknown SP Firmware model description "+ model);
		}
	}

	/**
	 * @param c
	 * @param requiredLM
	 * @return the correct guid for licensing
	 */
	protected String identifyGuid(ComponentInfo c, String requiredLM) {
		// The two core models license against the core GUID; the other model uses the component's
		// own GUID or ID.
		if  ( requiredLM.equals("SiteProtector Core")){
			return c.getCoreGUID();
		}
		return c.getGuidOrComponentID();
	}

	
	
}
