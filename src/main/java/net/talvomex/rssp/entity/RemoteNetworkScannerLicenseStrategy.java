/*
 * A license strategy that adds up assessment and discovery counts from a list of stats, sends one
 * license request naming both modules, and marks the role out of compliance when the response says
 * so. handleComponent only records the content date that later requests use. handleStatsCollection
 * parses the stats, checks for an existing license when both totals are zero, and then sends the
 * request. The totals are instance fields that this class only increases, so repeated calls on one
 * instance add to earlier totals. deleteCounts sends a request that has no licenses added.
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
import net.talvomex.rssp.cml.LicenseSpecifier;
import net.talvomex.rssp.cml.licensingservice.LicensingServiceProxy;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class RemoteNetworkScannerLicenseStrategy extends AbstractLicenseStrategy {

    /**
     * Starts at the epoch until handleComponent stores a content date, so requests built before
     * that carry the epoch.
     */
    private Date date = new Date(0L);
    /**
     * Index 0 is the assessment module and index 1 is the discovery module; getRequest pairs them
     * with assessmentCount and discoveryCount in that order.
     */
    private String[] licensableModules = {"Network Assessment", "Network Discovery"};
    /**
     * Running totals from processStatsCollection; this class never resets them.
     */
    private int discoveryCount = 0;
    private int assessmentCount = 0;
    
    /**
     * Shared by all instances of this class. Each get-all-licenses request takes the current value
     * as its id, and then the value increases by one.
     */
    private static int requestCount = 0;
    
    private static Logger trace = Logger.getLogger(RemoteNetworkScannerLicenseStrategy.class);

    public RemoteNetworkScannerLicenseStrategy() {
        super();
    }

    /**
     * @param elem
     */
    public RemoteNetworkScannerLicenseStrategy(Element elem) {
        // The element is ignored, so this behaves like the no-argument constructor.
        this();
    }

    public void handleComponent(LicensingServiceProxy proxy, ComponentInfo component,
            Date contentDate, Map outOfComplianceMap) throws IOException{
        // Only the date is kept; the proxy, component and map are not used.
        this.date = contentDate;
    }

    private void processStatsCollection(List statsCollection) {
        //Process the stats. Loop through the list, fishing out 
        //necessary data.
        Iterator iter = statsCollection.iterator();
        
        if (logToFile()) trace.debug("Processing stats.");
        
        while (iter.hasNext()) {
            LicenseStats stats = (LicenseStats)iter.next();
            stats.setStatNameId();
            
            if (logToFile()) trace.debug(stats.toString());
            
            // Id 1 adds to the assessment total, id 2 adds to the discovery total, and any other
            // id is ignored. For example, ids 1, 2, 1 with counts 3, 5, 4 give assessment 7 and
            // discovery 5.
            if (stats.getId() == 1) {
                if (logToFile()) trace.debug("Adding to assessment count.");
                // The count must be a decimal integer string. Anything else throws
                // NumberFormatException and stops processing the rest of the list, leaving the
                // totals partly added.
                assessmentCount += Integer.parseInt(stats.getMaintCounts());
            } else if (stats.getId() == 2) {
                if (logToFile()) trace.debug("Adding to discovery count.");
                discoveryCount += Integer.parseInt(stats.getMaintCounts());
            }
        }
    }
    
    public LicenseRequest getRequest(List statsCollection) {
        // The id is always the string 0, and the list argument is not read. Both modules use the
        // stored date and the running totals.
        LicenseRequest request = new LicenseRequest(String.valueOf(0), "Internet Scanner");
        request.addLicense(licensableModules[0], date, assessmentCount, true, 
                true, true);
        request.addLicense(licensableModules[1], date, discoveryCount, true, 
                true, true);
        
        return request;
    }
    
    public void handleStatsCollection(LicensingServiceProxy proxy, List statCollection,
            Map outOfComplianceMap, Role role) throws IOException{
        
        // The totals are updated first, so the zero check below sees this call's stats plus any
        // from earlier calls.
        processStatsCollection(statCollection);
        
        //If there is no data for discovery or assessment, check for an
        //existing license.
        if (assessmentCount == 0 && discoveryCount == 0) {
            // This check runs in addition to the license request below, not in place of it.
            checkForExistingLicense(date, proxy, outOfComplianceMap, role);
        }
        
        LicenseRequest request = getRequest(statCollection);
        
        if (logToFile() && trace.isDebugEnabled()) trace.debug(request.asString());
        
        LicenseResponse response = proxy.sendRequest(request);
        
        if (logToFile() && trace.isDebugEnabled()) trace.debug(response.asString());
        
        boolean success = true;
        
        Iterator iterator = response.getSpecifiers().iterator();

        // Any one specifier with either override flag set marks the role; an empty specifier list
        // leaves success true.
        while (iterator.hasNext()) {
        	LicenseSpecifier spec = (LicenseSpecifier) iterator.next();

            //Either override flag marks the response as out of compliance.
            if (spec.getOverrideNoLm() || spec.getOverrideOutOfMaintenance()) {
            	success = false;
            }
        }
        
        if (!success) {
        	// The whole response is passed on, not just the flagged specifiers.
        	markOutOfCompliance(outOfComplianceMap, role, response);
        }
    }

    private void checkForExistingLicense(Date contentDate, LicensingServiceProxy proxy,
            Map outOfComplianceMap, Role role) throws IOException{
        GetAllLicensesRequest request = getAllLicensesRequest(contentDate);
        
        if (logToFile() && trace.isDebugEnabled()) trace.debug(request.asString());
        
        GetAllLicensesResponse response = proxy.getAllLicenses(request);
        // Compliance is judged from the response code only, before the response is logged.
        markIfOutOfCompliance(outOfComplianceMap, role, response.getResponseCode());
        
        if (logToFile() && trace.isDebugEnabled()) trace.debug(response.asString());
    }
    
    public void newComponentRequest(LicensingServiceProxy proxy, ComponentInfo component,
            Date contentDate, Map outOfCompliance) throws IOException {
        try {
            // The three reflection exceptions are logged and swallowed, so the method returns
            // normally; IOException still propagates to the caller.
            checkForExistingLicense(contentDate, proxy, outOfCompliance, 
                    component.getRole());
        } catch (IllegalAccessException e) {
            trace.error(e);
        } catch (InstantiationException e) {
            trace.error(e);
        } catch (ClassNotFoundException e) {
            trace.error(e);
        }
    }

    /*
     * Returns a default get licenses request.
     */
    private GetAllLicensesRequest getAllLicensesRequest(Date contentDate) {
    	// Post-increment, so the first request gets id 0, the next gets 1, and so on across all
    	// instances. The request names only the assessment module.
    	return new GetAllLicensesRequest(String.valueOf(requestCount++), 
                licensableModules[0], contentDate);
    }

    public void deleteCounts(LicensingServiceProxy proxy) throws IOException {
        //clear out the counts
        LicenseRequest request = new LicenseRequest("request-id-delete", "Internet Scanner"); 
        // The request has a fixed id and no licenses added; the response is not read and the
        // totals in this instance stay as they are.
        proxy.sendRequest(request);
    }
}
