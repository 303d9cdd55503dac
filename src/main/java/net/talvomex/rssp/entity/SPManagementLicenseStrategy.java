/*
 * Builds the management server's license requests from the components it manages. The first
 * request asks for one core unit plus a count per module, summed from role quantities. The second
 * request asks for the advanced-features module under a GUID derived from the core GUID.
 * handleComponents runs identifyRequiredLMs first because it rebuilds licensedModuleCounts and
 * AdvancedFeatureComponents, and both requests read them. The advanced-feature probes each catch
 * and log their own errors, so a failed probe only leaves the set smaller. Failed specifiers are
 * marked out of compliance through DirectLicenseStrategy, which also holds the logging flag and
 * decodes error codes.
 */
package net.talvomex.rssp.entity;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.rssp.ccengine.applicationdata.SPCoreComponent;
import net.talvomex.rssp.ccengine.applicationdata.SPDatabase;
import net.talvomex.rssp.cml.LicenseRequest;
import net.talvomex.rssp.cml.LicenseResponse;
import net.talvomex.rssp.cml.LicenseSpecifier;
import net.talvomex.rssp.cml.licensingservice.LicensingServiceProxy;
import net.talvomex.rssp.db.DBAccessManager;
import net.talvomex.rssp.db.DBResultSet;
import net.talvomex.rssp.db.TicketingHandler;
import net.talvomex.rssp.licensing.FailoverUnitCounter;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.ticketing.service.entity.TicketingProvider;

import org.apache.log4j.Logger;

public class SPManagementLicenseStrategy 
implements MultipleLicenseStrategy
{
	private static Logger trace = Logger.getLogger(SPManagementLicenseStrategy.class);
	/**
	 * This field is null until identifyRequiredLMs runs, and each run replaces it with a new map.
	 */
	protected Map<String,Integer> licensedModuleCounts;
	/**
	 * Holds the IDs to mark when the advanced-features license fails. As a set it collapses
	 * repeats, such as the core ID added by the ticketing probe.
	 */
	protected Collection<String> AdvancedFeatureComponents;
	DirectLicenseStrategy dls;
	ComponentInfo core;
	MultipleLicenseStrategy.ComponentAccessor componentAccessor;

	public SPManagementLicenseStrategy(ComponentInfo spCoreComponent,MultipleLicenseStrategy.ComponentAccessor componentAccessor)
	{
		core = spCoreComponent;
		this.componentAccessor=componentAccessor;
		AdvancedFeatureComponents = new HashSet<String>();
		dls = new DirectLicenseStrategy();
	}

	public void enableLogging(boolean b) {
		dls.setLoggingToFile(b);
	}
	public boolean isLoggingEnabled() {
		return dls.logToFile();
	}


	
	public void handleComponents(LicensingServiceProxy proxy, Map outOfComplianceComponents)
			throws Exception {
		
		identifyRequiredLMs();
		makeCoreAndManagementLicensingRequest(core,proxy,outOfComplianceComponents);
		makeAdvancedFeaturesRequest(core,proxy,outOfComplianceComponents);
	}

	private void makeAdvancedFeaturesRequest(ComponentInfo core2,
			LicensingServiceProxy proxy, Map outOfComplianceComponents) throws IOException {
		Map<String,Integer> lmIds = new HashMap<String,Integer>();
		// The request asks for quantity 1 however many IDs qualify, and quantity 0 when none do;
		// the request is sent either way.
		lmIds.put("SiteProtector Advanced Features", (AdvancedFeatureComponents.isEmpty() ? 0 :1));
		handleComponent(proxy, outOfComplianceComponents, lmIds, encodeGuidForAdvancedFeaturesId(core2.getCoreGUID()), new Date());
	}

	private void makeCoreAndManagementLicensingRequest(ComponentInfo core2,
			LicensingServiceProxy proxy, Map outOfComplianceComponents) throws IOException {
		handleComponent(proxy, outOfComplianceComponents, licensedModuleCounts, core2.getCoreGUID(), new Date());
	}

	/**
	 * The licensedModuleCounts parameter shadows the field. Each entry becomes one license line in
	 * a single request.
	 */
	private void handleComponent(LicensingServiceProxy proxy,Map outOfComplianceComponents,Map<String,Integer> licensedModuleCounts,String agentId, Date contentDate)
	throws IOException
	{
		LicenseRequest request = new LicenseRequest(String.valueOf(0),agentId);
		for ( Map.Entry<String,Integer> e : licensedModuleCounts.entrySet()){
			request.addLicense(e.getKey(), contentDate, e.getValue(), true, true, true);
		}
		if ( isLoggingEnabled()  && trace.isDebugEnabled() )
		{
			trace.debug(request.asString());
		}
		LicenseResponse response = proxy.sendRequest(request);
		if ( isLoggingEnabled()  && trace.isDebugEnabled() )
		{
			trace.debug(response.asString());			
		}
		List<LicenseSpecifier> lss = response.getSpecifiers();
		for ( LicenseSpecifier spec : lss){
			if ( spec.isSuccess() == false ){
				trace.error("No license for " + spec.getIdentity() + ", code: " + dls.getLicenseErrorCode(spec));
				// A failed core specifier marks the core singleton's ID, not agentId. A failed
				// advanced-features specifier marks every collected ID. Any other failed identity
				// is only logged.
				if ( spec.getIdentity().equals("SiteProtector Core")){
					dls.markIfOutOfCompliance(outOfComplianceComponents, SPCoreComponent.getInstance().getGuidOrComponentID(), dls.getLicenseErrorCode(spec));
				}
				if ( spec.getIdentity().equals("SiteProtector Advanced Features")){
					for ( String id : AdvancedFeatureComponents ){
						int errorCode = dls.getLicenseErrorCode(spec);
						dls.markIfOutOfCompliance(outOfComplianceComponents, id, errorCode);
					}
				}
			}
		}
	}

	/**
	 * New guid = old guid with last digit shifted thru: f->0, else->f
	 * @param coreGUID
	 */
	public String encodeGuidForAdvancedFeaturesId(String coreGUID) {
		// For example, a GUID ending in "3a" becomes "...3f", and one ending in "3F" becomes
		// "...30". A null or empty GUID is returned unchanged.
		if ( coreGUID != null && coreGUID.length() > 0 ){
			char[] chars = coreGUID.toCharArray();
			if ( chars[chars.length-1] == 'F' || chars[chars.length-1] == 'f' ){
				chars[chars.length-1] = '0';
			}else{
				chars[chars.length-1] = 'f';
			}
			return new String(chars);
		}
		return coreGUID;
	}

	protected void identifyRequiredLMs()
	throws Exception
	{
		// Counts go into a local map first, so an exception before the last line keeps the
		// previous counts; by then the advanced-feature set has already been cleared.
		Map<String,Integer> licensedModuleCounts = new HashMap<String,Integer>();
		AdvancedFeatureComponents.clear();
		Collection<ComponentInfo> components = componentAccessor.getComponents();
		queryForFailoverComponents(components);
		queryForDBClustering();
		queryForRemedy();
		countComponentsManaged(licensedModuleCounts,componentAccessor.getRoleQuantities());
		// This is written after counting, so it overwrites any role count summed under the same
		// identifier with 1.
		licensedModuleCounts.put("SiteProtector Core", 1);
		this.licensedModuleCounts = licensedModuleCounts;
	}
	
	/**
	 * mutates lmIdentifiers: adds counts of each role in roles that has non-null getManagementLicensableModule
	 * @param lmIdentifiers
	 * @param roles
	 */
	protected void countComponentsManaged(Map<String, Integer> lmIdentifiers,
			Set<RoleQuantity> roles) {
		// Roles with quantities 3 and 2 that share a module sum to 5. Roles with no management
		// module are skipped.
		for ( RoleQuantity rq : roles ){
			String lm = rq.getRole().getManagementLicensableModule();
			if ( lm != null ){
				Integer i = lmIdentifiers.get(lm);
				if ( i == null ){
					lmIdentifiers.put(lm, rq.getQuantity());
				}else{
					lmIdentifiers.put(lm, rq.getQuantity()+i);
				}
			}
		}
	}

	protected void queryForDBClustering()
	{
		try {
			// Only the first row is read. Any non-zero value counts the database as clustered and
			// adds its ID.
			DBResultSet clusterPropertyResultSet = DBAccessManager.executeQuery("select serverproperty('IsClustered')");
			if ( clusterPropertyResultSet.hasNext() ){
				int x = clusterPropertyResultSet.getInt(1);
				if ( x != 0 ){
					AdvancedFeatureComponents.add( SPDatabase.getInstance().getGuidOrComponentID() );
				}
			}
		} catch (Exception e) {
			trace.error("Error determining if database is clustered", e);
		}
	}
	protected void queryForThirdPartyComponents(Collection<ComponentInfo> components){
		for ( ComponentInfo c : components ){
			if ( c.getRoleID() == 18 ){
				AdvancedFeatureComponents.add(c.getGuidOrComponentID());
			}
		}
	}
	protected void queryForFailoverComponents(Collection<ComponentInfo> components) {
		try{
			for ( ComponentInfo c : components ){
				// The failover check runs only for role-26 components. The first match adds its ID
				// and ends the loop, so at most one ID comes from this probe.
				if ( c.getRoleID() == 26 && FailoverUnitCounter.isFailoverActive() ){
					AdvancedFeatureComponents.add( c.getGuidOrComponentID() );
					break;
				}
			}		
		}catch(ServiceException e){
			trace.error("Error determining if SecureSync is in use", e);
		}
	}
	protected void queryForRemedy(){
		try {
			TicketingHandler ticketingHandler = new TicketingHandler("","");
			List<TicketingProvider> ticketingProviders = ticketingHandler.getAllTicketingProviders();
			for ( TicketingProvider provider : ticketingProviders ){
				// The first active provider that is not native ticketing adds the core's ID, the
				// same ID marked on a core failure, and ends the scan.
				if ( provider.isActive() ){
					if ( provider.isNativeTicketing() == false ){
						AdvancedFeatureComponents.add( SPCoreComponent.getInstance().getGuidOrComponentID() );
						break;
					}
				}
			}
		} catch (ServiceException e) {
			trace.error("Error determining if Remedy is in use", e);
		}
	}

}
