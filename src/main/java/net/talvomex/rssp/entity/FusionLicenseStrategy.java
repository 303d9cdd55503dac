/*
 * Checks a component's licenses with a licensing service proxy and records any that are out of
 * compliance. handleComponent stores the content date and the component GUID.
 * handleStatsCollection reads them back when it builds its request, so handleComponent has to run
 * first. From the stats it builds a count and two compliance flags, then makes one license entry
 * for each module listed in the element given at construction. It sends the request and, if either
 * flag is false, marks the role. newComponentRequest separately asks for all licenses of the first
 * module and marks the component when the reply is not a success.
 */
package net.talvomex.rssp.entity;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.cml.GetAllLicensesRequest;
import net.talvomex.rssp.cml.GetAllLicensesResponse;
import net.talvomex.rssp.cml.LicenseRequest;
import net.talvomex.rssp.cml.LicenseResponse;
import net.talvomex.rssp.cml.licensingservice.LicensingServiceProxy;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class FusionLicenseStrategy extends AbstractLicenseStrategy {

	private static Logger trace = Logger.getLogger(FusionLicenseStrategy.class);
	
	private Date date;
	private List  licensableModules;
	private String guid = "";
	/**
	 * A running total of the counts from id-6 stats. Nothing resets it, so it grows across every
	 * stats collection this instance handles.
	 */
	private int count=0;
	/**
	 * Static, so the ids that newComponentRequest sends rise across all instances, starting at 0.
	 */
	private static int requestId = 0;
	/**
	 * Both flags start false and take the values of the last id-6 stat seen. If a collection has
	 * no such stat, they keep their earlier values.
	 */
	private boolean inLicCompliance;
	private boolean inMaintCompliance;
	
	public FusionLicenseStrategy(Element elem) {
		this.licensableModules = getLicensableModules(elem);
	}
	public void handleComponent(LicensingServiceProxy proxy, 
								ComponentInfo component, 
								Date contentDate, 
								Map outOfComplianceMap) throws IOException{
		this.date = contentDate;
		this.guid = component.getGuidOrComponentID();
	}
	public void handleStatsCollection(LicensingServiceProxy proxy, 
									  List statCollection, 
									  Map outOfComplianceMap, 
									  Role role) throws IOException {

		processStatsCollection(statCollection);

		LicenseRequest request = getRequest();
		if (logToFile() && trace.isDebugEnabled()) trace.debug(request.asString());

		LicenseResponse response = proxy.sendRequest(request);

		if (logToFile() && trace.isDebugEnabled()) trace.debug(response.asString());
		// Runs when either flag from the last id-6 stat is false, and passes the response so the
		// marking can use it.
		if (!inLicCompliance || !inMaintCompliance) 
			markOutOfCompliance(outOfComplianceMap, role, response);		
	}
	private void processStatsCollection(List statsCollection) {
		Iterator iter = statsCollection.iterator();
		while(iter.hasNext()) {
			LicenseStats stats = (LicenseStats)iter.next();
			stats.setStatNameId();
			// Only stats whose id is 6 add to the count or change the compliance flags; all others
			// are skipped.
			if(stats.getId() == 6) {
				count += Integer.parseInt(stats.getCounts());
				inLicCompliance = stats.inLicCompliance();
				inMaintCompliance = stats.inMaintCompliance();
			}
		}
	}
	private LicenseRequest getRequest() {
		// This request id is always "0", unlike newComponentRequest, which draws from the shared
		// counter.
		LicenseRequest request = new LicenseRequest(String.valueOf(0), guid);
		Iterator it = licensableModules.iterator();
		while(it.hasNext()) {
			String licensableModule = (String)it.next();
			// Every module gets the same date, the same running count and three true flags.
			request.addLicense(licensableModule, date, count, true, true, true);
		}
		return request;
	}

    public void newComponentRequest(LicensingServiceProxy proxy,
			 		  ComponentInfo component,
			 		  Date contentDate,
			 		  Map outOfCompliance) throws IOException {

		// Query the License Service for all licenses of the first licensable module
		// as of the content date.
		GetAllLicensesRequest request = new GetAllLicensesRequest(String.valueOf(requestId++),
														 (String)licensableModules.get(0),
														 contentDate);
		GetAllLicensesResponse response = proxy.getAllLicenses(request);
		if (logToFile() && trace.isDebugEnabled()) trace.debug(request.asString());
		// Only a failed reply marks the component, using its GUID or component id and the reply's
		// response code.
		if (!response.isSuccess()) markIfOutOfCompliance(outOfCompliance, 
														  component.getGuidOrComponentID(),
														  response.getResponseCode());
		if (logToFile() && trace.isDebugEnabled()) trace.debug(response.asString());
    }

}
