/*
 * Tracks license compliance for components by handing each one to a LicenseStrategy chosen by its
 * Role. The strategy talks to the licensing service through the proxy and records error codes in
 * the shared outOfCompliance map, keyed either by the component's GUID-or-ID or by its Role.
 * handle is the full pass: it clears results, resets the known-component set, rebuilds strategies
 * for managed components, then runs per-role stats collection, remote scanner count cleanup and
 * the optional management strategy. The query methods read the map after refreshing the component,
 * isOutOfCompliance every time and getOutOfComplianceError only for components outside the known
 * set. The maps and the set are synchronized wrappers, and handle itself is synchronized on the
 * adapter.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.rssp.cml.LicenseRequest;
import net.talvomex.rssp.cml.LicenseResponse;
import net.talvomex.rssp.cml.licensingservice.LicensingServiceProxy;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.entity.ComponentInfo;
import net.talvomex.rssp.entity.LicenseStrategy;
import net.talvomex.rssp.entity.RemoteNetworkScannerLicenseStrategy;
import net.talvomex.rssp.entity.SPManagementLicenseStrategy;
import net.talvomex.rssp.entity.Role;

public class LicenseServiceLegacySensorAdapter
{
    /**
     * Role to LicenseStrategy, filled lazily by getLicenseStrategy and emptied at the start of
     * each handle pass.
     */
    Map strategyMap = Collections.synchronizedMap(new HashMap());
    LicensingServiceProxy proxy;
    /**
     * Keys are component GUID-or-ID strings or Role objects, and values are Integer error codes;
     * strategies write to it and the query methods read it.
     */
    Map outOfCompliance = Collections.synchronizedMap(new HashMap());
    
    /**
     * Components already seen; getOutOfComplianceError contacts the service only for components
     * missing from this set.
     */
    Set components = Collections.synchronizedSet(new HashSet());
    
    public LicenseServiceLegacySensorAdapter(LicensingServiceProxy aProxy)  {
        proxy = aProxy;
    }
    
    public void deleteComponent(ComponentInfo component) throws MalformedURLException, IOException
    {
        // A failed response is only logged, and the component is dropped from the local set and
        // map either way.
        LicenseRequest request = new LicenseRequest("0", component.getGuidOrComponentID());
        CCEngine.debug(request.asString());
        LicenseResponse response = proxy.sendRequest(request);
        CCEngine.debug(response.asString());
        if(!response.isSuccess())
        {
        	CCEngine.error("Received a failed license request when trying to delete agent " + component.getGUID());
        	CCEngine.error(response.asString());
        }
        components.remove(component);
        outOfCompliance.remove(component.getGuidOrComponentID());
    }
    /**
     * Always refreshes through the service, then reports true if either the component key or its
     * role key has an entry.
     */
    public boolean isOutOfCompliance(ComponentInfo component) throws IllegalAccessException, InstantiationException, ClassNotFoundException, IOException
    {
        refreshComponentLicenseStatus(component);
        boolean isOut = outOfCompliance.containsKey(component.getGuidOrComponentID()) || outOfCompliance.containsKey(component.getRole());
        // TODO: May want to remove this from components if all looks well
        CCEngine.debug("Component: " + component.getGuidOrComponentID() + " is in compliance? " + isOut);
        return isOut;
    }
    public String getOutOfComplianceErrorMessage(ComponentInfo component) throws IllegalAccessException, ClassNotFoundException, InstantiationException, IOException
    {
        int errorCode = getOutOfComplianceError(component);
        // The code is turned into a lowercase, unpadded hex message key, e.g. 26 gives
        // "LicensingCompliance.0x1a"; code 0 gives an empty string.
        return errorCode != 0 ? I18n.getInstance().getI18n("LicensingCompliance.0x" + Integer.toHexString(errorCode)) : "";
    }
    public int getOutOfComplianceError(ComponentInfo component) throws InstantiationException, IllegalAccessException, ClassNotFoundException, IOException
    {
    	// A component-specific code takes precedence over a role code, and 0 means neither key is
    	// present.
    	seeComponent(component);
        Integer errorCode = (Integer) outOfCompliance.get(component.getGuidOrComponentID());
        if(errorCode == null) {
        	errorCode = (Integer) outOfCompliance.get(component.getRole());
        	if(errorCode == null)  {
        		return 0;
        	}
        }
        return errorCode.intValue();
    }
    public synchronized void handle(List allComponents, List statCollection) throws DBSException, IOException
    {
        // Results are cleared before the strategies fill them again, and the known set is replaced
        // by the full list, unmanaged components included.
        outOfCompliance.clear();
        primeComponents(allComponents);
        // Emptied so that each role's strategy is fetched again from Role.getLicenseStrategy
        // during this pass.
        strategyMap.clear();
        Iterator i = allComponents.iterator();
        while(i.hasNext())
        {
            ComponentInfo component = (ComponentInfo) i.next();
            // Unmanaged components are skipped but stay in the known set, so
            // getOutOfComplianceError does not refresh them.
            if(!OptionFlag.isManaged(component.getOptionFlag()))
                continue;
            // A failure for one component drops it from the known set, so the next
            // getOutOfComplianceError call asks the service again; the loop continues with the
            // rest.
            try
            {
                handleComponent(component);
            }
            catch(ClassNotFoundException e)
            {
            	components.remove(component);
                CCEngine.error(e.getMessage(), e);
            }
            catch (IllegalAccessException e)
            {
            	components.remove(component);
                CCEngine.error(e.getMessage(), e);
            }
            catch (InstantiationException e)
            {
            	components.remove(component);
                CCEngine.error(e.getMessage(), e);
            }
            catch(IOException ioe)
            {
            	components.remove(component);
                CCEngine.error(ioe.getMessage(), ioe);
            }
        }
        // Now handle the stats count request
        try
        {
            // A reflection failure here empties the whole known set, which forces a refresh of
            // each component on its next query.
            handleStatsCollection(proxy, statCollection);
        }
        catch (InstantiationException e)
        {
        	components.clear();
            CCEngine.error(e.getMessage(), e);
        }
        catch (ClassNotFoundException e)
        {
        	components.clear();
            CCEngine.error(e.getMessage(), e);
        }
        catch (IllegalAccessException e)
        {
        	components.clear();
            CCEngine.error(e.getMessage(), e);
        }
        
        boolean isPresentRemoteNetworkScannerLicenseStrategy = false;
        Iterator iterator = strategyMap.values().iterator();
        while(iterator.hasNext()) {
        	// Matches the exact class name, so a subclass of RemoteNetworkScannerLicenseStrategy
        	// would not count; when no such strategy was built this pass, a new one deletes the
        	// counts through the proxy.
        	if (iterator.next().getClass().getName().equals(RemoteNetworkScannerLicenseStrategy.class.getName()))  {
        		isPresentRemoteNetworkScannerLicenseStrategy = true;
        		break;
        	}
        }
        if (!isPresentRemoteNetworkScannerLicenseStrategy) {
        	RemoteNetworkScannerLicenseStrategy strategy = new RemoteNetworkScannerLicenseStrategy();
        	strategy.setLoggingToFile(CCEngine.logToFile());
        	strategy.deleteCounts(proxy);
        }

        // The management licences of the site (core, modules, advanced features) are requested
        // once per pass.
        if (managementLicensingStrategy != null)
        {
            try
            {
                managementLicensingStrategy.enableLogging(CCEngine.logToFile());
                managementLicensingStrategy.handleComponents(proxy, outOfCompliance);
            }
            catch (Exception e)
            {
                // Any failure of the management pass is only logged, so handle still returns
                // normally.
                CCEngine.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Stays null until setManagementLicensingStrategy is called, and handle skips the management
     * pass while it is null.
     */
    private SPManagementLicenseStrategy managementLicensingStrategy = null;

    public void setManagementLicensingStrategy(SPManagementLicenseStrategy strategy)
    {
        managementLicensingStrategy = strategy;
    }
    private void seeComponent(ComponentInfo component) throws IllegalAccessException, InstantiationException, ClassNotFoundException, IOException
    {
        // Used by getOutOfComplianceError so that the service is contacted only for components not
        // yet in the known set.
        if(neverSeen(component))
            refreshComponentLicenseStatus(component);
    }
    private boolean neverSeen(ComponentInfo component)
    {
        return !components.contains(component);
    }
    private void refreshComponentLicenseStatus(ComponentInfo component) throws IllegalAccessException, InstantiationException, ClassNotFoundException, IOException
    {
        // Unmanaged components are never sent, so only role-level entries can apply to them.
        if(OptionFlag.isManaged(component.getOptionFlag()))
        {
            LicenseStrategy strategy = getLicenseStrategy(component.getRole());
            strategy.setLoggingToFile(CCEngine.logToFile());
            // Uses newComponentRequest, while the periodic pass in handleComponent uses
            // strategy.handleComponent.
            strategy.newComponentRequest(proxy, component, getContentDate(component), outOfCompliance);
        }
    }
    private void primeComponents(List allComponents)
    {
        // Replaces the set rather than merging with it, and duplicates collapse under
        // ComponentInfo.equals.
        components.clear();
        components.addAll(allComponents);
    }
    private void handleComponent(ComponentInfo component) throws IllegalAccessException, InstantiationException, ClassNotFoundException, IOException
    {
        LicenseStrategy strategy = getLicenseStrategy(component.getRole());
        strategy.setLoggingToFile(CCEngine.logToFile());
        Date date = getContentDate(component);
        strategy.handleComponent(proxy, component, date, outOfCompliance);
    }
    public void checkStatus() throws IOException
    {
        // The returned license information is not used.
        proxy.getLicenseInfo();
        // TODO: Dump this info
    }
    /**
     * A content date of zero or below falls back to the current time; any positive value goes to
     * Date(long), which reads it as milliseconds since the epoch.
     */
    public static Date getContentDate(ComponentInfo component) {
        long xpuDate = component.getXpuContentDate();
        if(xpuDate <= 0)
            return new Date();
        return new Date(xpuDate);
    }

    private void handleStatsCollection(LicensingServiceProxy proxy, List statCollection) throws InstantiationException, ClassNotFoundException, IllegalAccessException
    {
        // Iterating a synchronized map's key set needs a lock on the map itself; the lock also
        // keeps the map from changing while strategies run.
        synchronized(strategyMap)
        {
            Iterator i = strategyMap.keySet().iterator();
            while(i.hasNext())
            {
                Role role = (Role) i.next();
                try
                {
                    LicenseStrategy strategy = (LicenseStrategy) strategyMap.get(role);
                    strategy.setLoggingToFile(CCEngine.logToFile());
                    strategy.handleStatsCollection(proxy, statCollection, outOfCompliance, role);
                }
                catch (IOException ioe)
                {
                    CCEngine.error(ioe.getMessage(), ioe);
                    removeComponentsFor(role);
                }
            }
        }
    }
    private void removeComponentsFor(Role role) throws IllegalAccessException, InstantiationException, ClassNotFoundException
    {
        // Locks the synchronized set by hand because its iterator is not synchronized.
        synchronized(components)
        {
            Iterator it = components.iterator();
            while(it.hasNext())
            {
                ComponentInfo component = (ComponentInfo)it.next();
                if(component.getRole().equals(role))
                    it.remove();
            }
        }
    }
    private LicenseStrategy getLicenseStrategy(Role role)
    {
        // The strategy object comes from the Role and is cached until the next handle pass clears
        // the map.
        if(!strategyMap.containsKey(role))
        {
            // Strategies are created lazily, one per role
            strategyMap.put(role, role.getLicenseStrategy());
        }
        return (LicenseStrategy) strategyMap.get(role);
    }
}
