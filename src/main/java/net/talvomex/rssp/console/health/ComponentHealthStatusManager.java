package net.talvomex.rssp.console.health;

import java.util.List;

import net.talvomex.rssp.entity.health.HealthStatusState;
import net.talvomex.rssp.utils.Pair;

/**
 * Keeps per-site health states keyed by component id.
 */
public interface ComponentHealthStatusManager
{

    /***
     * batch add states for a specific site.
     */
    void addStates(List<Pair> states, String siteName);

    /***
     * add one state for a specific site.
     */
    void addState(Integer componentId, HealthStatusState state, String siteName);

    /***
     * a way to remove the states for a site, mostly to clean up storage.
     */
    void removeStates(String siteName);

    /***
     * get the healthstate for a specific site and componentId
     */
    HealthStatusState getState(Integer componentId, String siteName);
}
