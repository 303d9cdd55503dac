/*
 * Checks each component's licensing by sending one request through the proxy that lists every
 * configured licensable module with the content date. A response that is not a success puts the
 * component in the out-of-compliance map. Module names come from the element through
 * getLicensableModules, or from setLicensableModules. New-component requests go down the same
 * path, and stats collection does nothing.
 */
package net.talvomex.rssp.entity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.cml.LicenseRequest;
import net.talvomex.rssp.cml.LicenseResponse;
import net.talvomex.rssp.cml.licensingservice.LicensingServiceProxy;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * This strategy requests licenses from the licensing service directly.
 * If the request fails, the component is marked out of compliance.
 */
public class DirectLicenseStrategy extends AbstractLicenseStrategy {
    private static Logger trace = Logger.getLogger(DirectLicenseStrategy.class);

    /**
     * Holds module name strings; handleComponent casts each entry to String.
     */
    private List licensableModules;

    public DirectLicenseStrategy() {
        licensableModules = new ArrayList();
    }

    public DirectLicenseStrategy(Element element) {
        this();
        // Replaces the empty list set by this().
        licensableModules = getLicensableModules(element);
    }

    public void handleComponent(LicensingServiceProxy proxy, ComponentInfo component, Date contentDate, Map outOfComplianceMap) throws IOException {
        // The request id is always "0", and the agent id comes from an overridable hook.
        LicenseRequest request = new LicenseRequest(String.valueOf(0), getLicenseRequestAgentId(component));
        for (Iterator it = licensableModules.iterator(); it.hasNext();) {
            String licensableModule = (String)it.next();
            request.addLicense(licensableModule, contentDate, 1, true, true, true);

        }

        // Request and response are traced only when file logging is on and debug is enabled.
        if (logToFile() && trace.isDebugEnabled()) {
            trace.debug(request.asString());
        }

        // IOException from the proxy propagates to the caller, and nothing is marked then.
        LicenseResponse response = proxy.sendRequest(request);
        if (logToFile() && trace.isDebugEnabled()) {
            trace.debug(response.asString());
        }
        if (!response.isSuccess()) {
            markOutOfCompliance(outOfComplianceMap, component, response);
        }

    }

    public void handleStatsCollection(LicensingServiceProxy proxy, List statCollection, Map outOfComplianceMap, Role role) throws IOException {
        //  do nothing
    }

    protected void setLicensableModules(List licensableModules) {
        this.licensableModules = licensableModules;    
    }

    public void newComponentRequest(LicensingServiceProxy proxy, ComponentInfo component, Date contentDate, Map outOfCompliance) throws IOException{
        handleComponent(proxy, component, contentDate, outOfCompliance);
    }

    /**
     * Subclasses can override this to send a different agent id.
     */
    protected String getLicenseRequestAgentId(ComponentInfo component) {
        return component.getGuidOrComponentID(); 
    }

}
