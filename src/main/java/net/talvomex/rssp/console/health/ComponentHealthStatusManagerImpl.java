/*
 * Holds the last reported health state of each component, separately for each site, in memory.
 * Each site name maps to its own cache, which is created on first use by any add or lookup. Inside
 * a cache, states are keyed by component id, and a later state for the same id replaces the
 * earlier one. removeStates drops a site's whole cache.
 */
package net.talvomex.rssp.console.health;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.entity.health.HealthStatusState;
import net.talvomex.rssp.utils.Pair;

import org.apache.commons.collections.map.LinkedMap;

public class ComponentHealthStatusManagerImpl implements ComponentHealthStatusManager
{
    Map<String, SiteHealthStatusCache> siteMap;

    public ComponentHealthStatusManagerImpl()
    {
        // LinkedMap is the raw Commons Collections map that keeps sites in insertion order.
        siteMap = new LinkedMap();
    }

    public void addState(Integer componentId, HealthStatusState state, String site) {
        getSiteHealthStatusCache(site).addState(componentId, state);
    }

    public void addStates(List<Pair> states, String site) {
        SiteHealthStatusCache healthStatusCache = getSiteHealthStatusCache(site);
        for (Pair statePair : states) {
            // Each Pair must hold an Integer component id first and a HealthStatusState second;
            // any other types fail here with a ClassCastException.
            healthStatusCache.addState((Integer)statePair.getFirst(), (HealthStatusState)statePair.getSecond());
        }
    }

    public void removeStates(String siteName) {
        siteMap.remove(siteName);
    }

    public HealthStatusState getState(Integer componentId, String site) {
        // Looking up an unknown site creates an empty cache for it as a side effect and returns
        // null.
        return getSiteHealthStatusCache(site).getState(componentId);
    }

    /**
     * Returns the cache for a site, storing a new empty one if none exists, so callers never
     * receive null.
     */
    private SiteHealthStatusCache getSiteHealthStatusCache(String site) {
        SiteHealthStatusCache healthStatusCache = siteMap.get(site);
        if (healthStatusCache == null) {
            siteMap.put(site, new SiteHealthStatusCache());
            healthStatusCache = siteMap.get(site);
        }
        return healthStatusCache;
    }

    private static class SiteHealthStatusCache {
        Map<Integer, HealthStatusState> healthStatusMap;

        public SiteHealthStatusCache() {
            healthStatusMap = new HashMap<Integer, HealthStatusState>();
        }

        public void addState(Integer componentId, HealthStatusState state) {
            healthStatusMap.put(componentId, state);
        }

        public HealthStatusState getState(Integer componentId) {
            return healthStatusMap.get(componentId);
        }
    }
}
